/*
 * Bridges plain values, callables and completion callbacks to Promise: results are stored with set
 * or setException, and callbacks are attached with addListener on a chosen executor.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

/**
 * Helpers for Promise.
 */
public final class FutureUtil {

    public static <T> Promise<T> immediateFuture(T value) {
        Promise<T> promise = new Promise<>();
        promise.set(value);
        return promise;
    }

    /** Calls cb with (value, null) or (null, error) on the executor once the promise is done. */
    public static <T> void addCallback(Promise<T> promise, BiConsumer<? super T, ? super Throwable> cb, Executor executor) {
        promise.addListener(() -> {
            // Exactly one of the two arguments is meaningful, and success decides which.
            if (promise.isSuccessful()) {
                cb.accept(promise.getResult(), null);
            } else {
                cb.accept(null, promise.getException());
            }
        }, executor);
    }

    /** Runs the callable on the executor and completes the returned promise with its outcome. */
    public static <T> Promise<T> call(Executor executor, Callable<T> callable) {
        Promise<T> promise = new Promise<>();
        // The promise is returned at once and completed only when the executor runs the task, so
        // with a queueing executor the caller first sees it pending.
        executor.execute(() -> {
            try {
                promise.set(callable.call());
            } catch (Exception e) {
                promise.setException(e);
            }
        });
        return promise;
    }
}
