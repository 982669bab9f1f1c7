/*
 * Process-wide registry of listeners, created lazily through double-checked locking on the class
 * and exposed through a read-only view of its set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ListenerRegistry {
    /**
     * Volatile, so the unlocked first read in getInstance never sees a half-built registry.
     */
    public static volatile ListenerRegistry instance;
    public final Set<RegisteredListener> listeners = new HashSet<>();

    public static ListenerRegistry getInstance() {
        ListenerRegistry listenerRegistry = instance;
        if (listenerRegistry == null) {
            synchronized (ListenerRegistry.class) {
                listenerRegistry = instance;
                if (listenerRegistry == null) {
                    listenerRegistry = new ListenerRegistry();
                    instance = listenerRegistry;
                }
            }
        }
        return listenerRegistry;
    }

    public Set<RegisteredListener> getListeners() {
        synchronized (this.listeners) {
            // The unmodifiable wrapper is a view over the live set, so callers see later changes
            // but cannot add or remove entries.
            return Collections.unmodifiableSet(this.listeners);
        }
    }
}
