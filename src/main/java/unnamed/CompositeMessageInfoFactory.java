/*
 * Chains several message-info factories so callers can treat them as one. Both methods scan the
 * array in constructor order, so an earlier factory that supports a class wins over a later one.
 */
package unnamed;

/** Asks each factory in turn and answers with the first that supports the class. */
public class CompositeMessageInfoFactory implements MessageInfoFactory {
    /**
     * Stored without copying, so the caller's argument order decides priority.
     */
    private final MessageInfoFactory[] factories;

    public CompositeMessageInfoFactory(MessageInfoFactory... factories) {
        this.factories = factories;
    }

    @Override
    public boolean isSupported(Class<?> type) {
        for (MessageInfoFactory factory : factories) {
            if (factory.isSupported(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MessageInfo messageInfoFor(Class<?> type) {
        for (MessageInfoFactory factory : factories) {
            if (factory.isSupported(type)) {
                return factory.messageInfoFor(type);
            }
        }
        // Reached when no factory supports the class, which includes an empty factory array.
        throw new UnsupportedOperationException("No factory is available for message type: " + type.getName());
    }
}
