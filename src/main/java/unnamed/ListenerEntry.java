/*
 * An immutable pair that binds a listener to the executor that must run its notifications.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * A listener and the executor it is called on.
 */
public final class ListenerEntry<L> {
    public final L listener;
    public final Executor executor;

    public ListenerEntry(L listener, Executor executor) {
        this.listener = listener;
        this.executor = executor;
    }
}
