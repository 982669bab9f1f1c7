/*
 * Pairs a pending string Promise with the Executor that consumers of that result are meant to run
 * on.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * A pending string result and the executor its users run on.
 */
public final class StringResultSource {
    public final Promise<String> result;
    public final Executor executor;

    public StringResultSource(Promise<String> result, Executor executor) {
        this.result = result;
        this.executor = executor;
    }
}
