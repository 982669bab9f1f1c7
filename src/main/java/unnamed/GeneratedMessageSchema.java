package unnamed;

/**
 * Schema implementation for generated messages.
 */
public final class GeneratedMessageSchema<T> implements ClassProvider<T> {

  public final MessageDefaults defaultInstance;
  public final UnknownFieldOps<?, ?> schema;
  public final boolean hasExtensions;
  public final ExtensionOps<?> extensionSchema;

  public GeneratedMessageSchema(UnknownFieldOps<?, ?> schema, ExtensionOps<?> extensionSchema, MessageDefaults defaultInstance) {
    this.schema = schema;
    // Worked out once from the default instance; every later method relies on this flag.
    this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
    this.extensionSchema = extensionSchema;
    this.defaultInstance = defaultInstance;
  }

  public static <T> GeneratedMessageSchema<T> create(UnknownFieldOps<?, ?> schema, ExtensionOps<?> extensionSchema,
      MessageDefaults defaultInstance) {
    return new GeneratedMessageSchema<>(schema, extensionSchema, defaultInstance);
  }

  @Override
  public final boolean equalsMessage(T message, T other) {
    // Unknown fields are compared first; any difference makes the messages unequal.
    if (!schema.getUnknownFields(message).equals(schema.getUnknownFields(other))) {
      return false;
    }
    if (hasExtensions) {
      extensionSchema.getExtensions(message);
      throw null;
    }
    return true;
  }

  @Override
  public final int computeHashCode(T message) {
    // Hash comes from the unknown fields, matching what equalsMessage compares.
    int hashCode = schema.getUnknownFields(message).hashCode();
    if (hasExtensions) {
      extensionSchema.getExtensions(message);
      throw null;
    }
    return hashCode;
  }

  @Override
  public final T newInstance() {
    return (T) defaultInstance.getReader().newMessage();
  }

  @Override
  public final void mergeInto(T message, T other) {
    SchemaUtil.mergeUnknownFields(schema, message, other);
    if (hasExtensions) {
      SchemaUtil.mergeExtensions(extensionSchema, message, other);
      throw null;
    }
  }

  @Override
  public final void mergeFrom(T message, FieldReader reader) {
    extensionSchema.getExtensions(message);
    throw null;
  }

  @Override
  public final void mergeFromBytes(T message, byte[] data, int position, int limit, ExtensionLookup extensions) {
    GeneratedMessageBase generatedMessage = (GeneratedMessageBase) message;
    // The shared default set is replaced with a fresh one before any write, so the default is
    // never modified.
    if (generatedMessage.unknownFields == UnknownFieldSet.getDefaultInstance()) {
      generatedMessage.unknownFields = UnknownFieldSet.newInstance();
    }
    ExtendableMessage extendableMessage = (ExtendableMessage) message;
    throw null;
  }

  @Override
  public final void writeTo(T message) {
    this.schema.makeImmutable(message);
    this.extensionSchema.makeImmutable(message);
    throw null;
  }

  @Override
  public final int getSerializedSize(T message) {
    // Without extensions, the size is just that of the unknown fields.
    int size = 0;
    size = ((UnknownFieldOps) this.schema).getSerializedSize(this.schema.getUnknownFields(message));
    if (hasExtensions) {
      extensionSchema.getExtensions(message);
      throw null;
    }
    return size;
  }

  @Override
  public final boolean isInitialized(T message) {
    extensionSchema.getExtensions(message);
    throw null;
  }

}
