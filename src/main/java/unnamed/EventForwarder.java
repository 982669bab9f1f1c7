/*
 * Adapts EventSinkBase to a ResultSink: each dispatched event is wrapped in an EventWrapper and
 * published.
 */
package unnamed;

public final class EventForwarder extends EventSinkBase {
	public final ResultHolder.ResultSink listener;

	public EventForwarder(ResultHolder.ResultSink listener) {
		this.listener = listener;
	}

	@Override
	public final void dispatchEvent(NativeAdContent event) {
		this.listener.publish(new EventWrapper(event));
	}
}
