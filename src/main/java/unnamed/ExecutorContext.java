/*
 * Supplies a task scheduler, an executor and a fallback context of the same type.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface ExecutorContext {
    TaskScheduler getScheduler();

    Executor getExecutor();

    ExecutorContext getFallback();
}
