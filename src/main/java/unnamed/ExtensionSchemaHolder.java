/*
 * Holds two extension schema instances as static fields. The lite schema is built directly. The
 * full one is loaded by class name through reflection, so it is null when that class cannot be
 * found or instantiated. getFullSchema turns that null into an IllegalStateException, while
 * getLiteSchema returns the lite instance.
 */
package unnamed;

public final class ExtensionSchemaHolder {
    public static final ExtensionSchema<?> LITE_SCHEMA = new LiteExtensionSchema();
    public static final ExtensionSchema<?> FULL_SCHEMA = createFullSchema();

    public static ExtensionSchema<?> createFullSchema() {
        try {
            // Any failure, such as a missing class or constructor, is caught below and yields
            // null, so class initialization does not fail.
            return (ExtensionSchema) Class.forName("com.google.protobuf.ExtensionSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    public static ExtensionSchema<?> getLiteSchema() {
        return LITE_SCHEMA;
    }

    public static ExtensionSchema<?> getFullSchema() {
        ExtensionSchema extensionSchema = FULL_SCHEMA;
        if (extensionSchema != null) {
            return extensionSchema;
        }
        throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
    }
}
