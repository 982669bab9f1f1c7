/*
 * Answers extension queries: a message type counts as extendable by its class, but every lookup
 * returns an empty map and freezing does nothing.
 */
package unnamed;

import java.util.Collections;

/**
 * Extension schema of generated messages. No extension can be registered (ExtensionRegistry has no
 * way to add one), so a message's extension set is always empty.
 */
public final class LiteExtensionSchema extends ExtensionSchema<Object> {
    @Override
    public boolean hasExtensions(Object defaultInstance) {
        return defaultInstance instanceof ExtendableMessage;
    }

    @Override
    public Object getExtensions(Object message) {
        // Returns the same empty map for any message.
        return Collections.emptyMap();
    }

    @Override
    public void makeImmutable(Object message) {
        // The empty set is already immutable.
    }
}
