/*
 * Adapts a value-or-error completion into two listeners. A success reaches the result listener
 * wrapped in a ResultHolder; a failure reaches the error listener with no details.
 */
package unnamed;

import java.util.function.BiConsumer;

/**
 * Passes a success to the result listener, wrapped in a ResultHolder, and a failure to the error listener.
 */
public final class CallbackAdapter<T> implements BiConsumer<T, Throwable> {
    public final ResultListener<T> callback;
    public final ErrorListener errback;

    public CallbackAdapter(AsyncResultHolder<T> holder, ResultListener<T> callback, ErrorListener errback) {
        this.callback = callback;
        this.errback = errback;
    }

    @Override
    public void accept(T value, Throwable error) {
        // The outcome is decided only by whether error is null, so a null value with a null error
        // still counts as a success.
        if (error == null) {
            callback.onResult(new ResultHolder<>(value));
        } else {
            errback.onError();
        }
    }
}
