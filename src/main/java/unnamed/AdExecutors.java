/*
 * Holds one shared executor for ad callbacks.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors. Callbacks run one at a time on a single background thread, in order.
 */
public final class AdExecutors {
    /**
     * Tasks run one by one, in the order they were submitted, on a daemon thread named
     * ad-callbacks that does not keep the JVM alive.
     */
    public static final Executor callbackExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ad-callbacks");
        thread.setDaemon(true);
        return thread;
    });
}
