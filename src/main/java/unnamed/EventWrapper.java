/*
 * Wraps native ad content by passing it to the ResultHolder constructor.
 */
package unnamed;

/**
 * A native ad event, published as a result.
 */
public final class EventWrapper extends ResultHolder<NativeAdContent> {
    public EventWrapper(NativeAdContent ad) {
        super(ad);
    }
}
