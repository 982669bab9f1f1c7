/*
 * A single shared instance that creates a new message by asking a default instance's dynamicMethod
 * for a mutable copy.
 */
package unnamed;

/** Makes new message instances for FieldLayoutSchema. */
public final class InstanceFactories {
    private static final InstanceFactories LITE = new InstanceFactories();

    public static InstanceFactories lite() {
        return LITE;
    }

    /** There is no full runtime here (see SchemaHelpers.fullUnknownFieldSchema). */
    public static InstanceFactories full() {
        return null;
    }

    public Object newInstance(Object defaultInstance) {
        // Uses op 4 (NEW_MUTABLE_INSTANCE); the argument must be a GeneratedMessage or the cast
        // fails.
        return ((GeneratedMessage) defaultInstance).dynamicMethod(GeneratedMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
    }
}
