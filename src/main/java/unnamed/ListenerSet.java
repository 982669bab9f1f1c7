/*
 * dispatch posts one task per entry to that entry's executor, so the actions run asynchronously
 * and in no promised order across executors.
 */
package unnamed;

import java.util.Set;

/**
 * A set of listeners, each called on its own executor.
 */
public class ListenerSet<L> {
    public final Set<ListenerEntry<L>> listeners;

    public ListenerSet(Set<ListenerEntry<L>> listeners) {
        this.listeners = listeners;
    }

    public final void dispatch(Consumer<? super L> action) {
        for (ListenerEntry<L> entry : listeners) {
            entry.executor.execute(() -> action.accept(entry.listener));
        }
    }
}
