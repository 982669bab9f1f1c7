/*
 * Stateless singleton that wraps a String input in a StringSignal inside an already-completed
 * promise.
 */
package unnamed;

public final class StringToRequestFunction implements AsyncTransform {
    public static final AsyncTransform INSTANCE = new StringToRequestFunction();

    @Override
    public final Promise apply(Object input) {
        return FutureUtil.immediateFuture(new StringSignal((String) input));
    }
}
