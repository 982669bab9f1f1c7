/*
 * Maps pairs of containing type and field number to extension holders, matching the type object by
 * identity. Two shared registries are built lazily under a lock on the class: getEmptyInstance
 * returns one over an immutable empty map, and getGeneratedInstance returns the one RegistryLoader
 * produces. findExtension returns null when no entry exists.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtensionRegistry {
    public static final ExtensionRegistry emptyRegistry = new ExtensionRegistry(true);
    /**
     * Volatile, so a thread that skips the lock still sees a fully built registry.
     */
    public static volatile ExtensionRegistry defaultInstance = null;
    public static volatile ExtensionRegistry generatedInstance = null;
    public final Map<ExtensionKey, GeneratedExtensionHolder<?, ?>> extensionsByKey;

    public ExtensionRegistry() {
        // Only this constructor gives a mutable map; the boolean one below gives an empty
        // immutable map.
        this.extensionsByKey = new HashMap();
    }

    public static ExtensionRegistry getEmptyInstance() {
        ExtensionRegistry extensionRegistry = defaultInstance;
        if (extensionRegistry == null) {
            synchronized (ExtensionRegistry.class) {
                // Read again inside the lock so that two threads racing past the first null check
                // do not both assign it.
                extensionRegistry = defaultInstance;
                if (extensionRegistry == null) {
                    extensionRegistry = emptyRegistry;
                    defaultInstance = extensionRegistry;
                }
            }
        }
        return extensionRegistry;
    }

    public static ExtensionRegistry getGeneratedInstance() {
        ExtensionRegistry extensionRegistry;
        ExtensionRegistry cached = generatedInstance;
        if (cached != null) {
            return cached;
        }
        synchronized (ExtensionRegistry.class) {
            extensionRegistry = generatedInstance;
            if (extensionRegistry == null) {
                // The loader runs at most once, while the lock is held; every later caller gets
                // the cached result.
                extensionRegistry = RegistryLoader.load(ExtensionRegistry.class);
                generatedInstance = extensionRegistry;
            }
        }
        return extensionRegistry;
    }

    public final <ContainingType extends ProtoStream> GeneratedExtensionHolder<ContainingType, ?> findExtension(ContainingType containingType, int fieldNumber) {
        return (GeneratedExtensionHolder<ContainingType, ?>) this.extensionsByKey.get(new ExtensionKey(containingType, fieldNumber));
    }

    public ExtensionRegistry(boolean empty) {
        // The flag's value is ignored, and the empty map makes every findExtension on this
        // registry return null.
        this.extensionsByKey = Collections.emptyMap();
    }

    public static final class ExtensionKey {
        public final Object containingType;
        public final int number;

        public ExtensionKey(Object containingType, int number) {
            this.containingType = containingType;
            this.number = number;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof ExtensionKey)) {
                return false;
            }
            ExtensionKey extensionKey = (ExtensionKey) obj;
            // The containing type is compared by reference, so an equal but distinct object does
            // not match.
            return this.containingType == extensionKey.containingType && this.number == extensionKey.number;
        }

        @Override
        public final int hashCode() {
            // Identity hash 3 with number 5 gives 3 * 65535 + 5 = 196610; because both fields
            // match equals, equal keys always hash alike.
            return (System.identityHashCode(this.containingType) * 65535) + this.number;
        }
    }
}
