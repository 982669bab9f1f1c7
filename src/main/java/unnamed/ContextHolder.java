/*
 * Wraps an executor so callers submit a Callable and get a Promise back, delegating to
 * FutureUtil.call.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Runs tasks on its executor and hands back their results as promises.
 */
public final class ContextHolder {
    public final Executor executor;

    public ContextHolder(Executor executor) {
        this.executor = executor;
    }

    public <T> Promise<T> submit(Callable<T> task) {
        return FutureUtil.call(executor, task);
    }
}
