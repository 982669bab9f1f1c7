/*
 * Completion callback that writes the outcome into the counter returned by
 * AsyncResultHolder.getPending for its holder.
 */
package unnamed;

import java.util.function.BiConsumer;

/**
 * Records the outcome in the holder's count: 1 on success, -1 on failure (0 while pending).
 */
public final class CountingCallback implements BiConsumer<Object, Throwable> {
    public final AsyncResultHolder<?> holder;

    public CountingCallback(AsyncResultHolder<?> holder) {
        this.holder = holder;
    }

    @Override
    public void accept(Object value, Throwable error) {
        // Only the error is checked, so a null value still counts as success.
        AsyncResultHolder.getPending(holder).set(error == null ? 1 : -1);
    }
}
