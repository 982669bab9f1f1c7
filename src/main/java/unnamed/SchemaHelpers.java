/*
 * Static helpers for message schemas. They provide one unknown-field handler for lite messages,
 * which reads and writes GeneratedMessage.unknownFields, a class check that admits only
 * GeneratedMessage types, and merge helpers. The full and modern unknown-field schemas return
 * null, so callers must rely on the lite one.
 */
package unnamed;

/** Helpers shared by the schemas. */
public final class SchemaHelpers {
    /**
     * Every method casts the message to GeneratedMessage, so a message of another class throws
     * ClassCastException.
     */
    private static final UnknownFieldOps<UnknownFieldSetLite, UnknownFieldSetLite> LITE =
            new UnknownFieldOps<UnknownFieldSetLite, UnknownFieldSetLite>() {
                @Override
                public UnknownFieldSetLite getUnknownFields(Object message) {
                    return ((GeneratedMessage) message).unknownFields;
                }

                @Override
                public void setUnknownFields(Object message, UnknownFieldSetLite fields) {
                    ((GeneratedMessage) message).unknownFields = fields;
                }

                @Override
                public UnknownFieldSetLite merge(UnknownFieldSetLite first, UnknownFieldSetLite second) {
                    return UnknownFieldSetLite.merge(first, second);
                }

                @Override
                public void makeImmutable(Object message) {
                    // Freezes the message's own unknown-field set in place.
                    getUnknownFields(message).makeImmutable();
                }

                @Override
                public int getSerializedSize(UnknownFieldSetLite fields) {
                    return fields.getSerializedSize();
                }
            };

    public static void checkMessageClass(Class<?> messageType) {
        // Uses isAssignableFrom, so GeneratedMessage itself and any subclass pass.
        if (!GeneratedMessage.class.isAssignableFrom(messageType)) {
            throw new IllegalArgumentException("Message classes must extend GeneratedMessage");
        }
    }

    public static UnknownFieldOps<?, ?> liteUnknownFieldSchema() {
        return LITE;
    }

    /** There is no full runtime here; checkMessageClass turns away the classes that would use it. */
    public static UnknownFieldOps<?, ?> fullUnknownFieldSchema() {
        return null;
    }

    /** See fullUnknownFieldSchema. */
    public static UnknownFieldOps<?, ?> modernUnknownFieldSchema() {
        return null;
    }

    public static <UT, UB> void mergeUnknownFields(UnknownFieldOps<UT, UB> schema, Object message, Object other) {
        // Reads both unknown-field sets, merges them with message's fields first, and stores the
        // result back on message.
        schema.setUnknownFields(message, schema.merge(schema.getUnknownFields(message), schema.getUnknownFields(other)));
    }

    public static <F> void mergeExtensions(ExtensionSchema<F> schema, Object message, Object other) {
        // Extension sets are always empty (see LiteExtensionSchema), so there is nothing to merge.
    }
}
