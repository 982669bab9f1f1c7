/*
 * Handles only a message's unknown fields and extensions, delegating to UnknownFieldOps and
 * ExtensionSchema. Equality, hashing, merging and sizing each use the unknown-field set, and add
 * the extension set only when hasExtensions is set. That flag is fixed at construction from the
 * default instance. mergeFromBytes parses wire data straight into the message's unknown fields.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;

/**
 * Schema implementation for generated messages.
 */
public final class GeneratedMessageSchema<T> implements ClassProvider<T> {

  public final ProtoStream defaultInstance;
  public final UnknownFieldOps<?, ?> unknownFieldOps;
  public final boolean hasExtensions;
  public final ExtensionSchema<?> extensionSchema;

  public GeneratedMessageSchema(UnknownFieldOps<?, ?> unknownFieldOps, ExtensionSchema<?> extensionSchema, ProtoStream defaultInstance) {
    this.unknownFieldOps = unknownFieldOps;
    // Computed once from the default instance. Later methods rely on this flag instead of asking
    // the extension schema again.
    this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
    this.extensionSchema = extensionSchema;
    this.defaultInstance = defaultInstance;
  }

  public static <T> GeneratedMessageSchema<T> create(UnknownFieldOps<?, ?> unknownFieldOps, ExtensionSchema<?> extensionSchema,
      ProtoStream defaultInstance) {
    return new GeneratedMessageSchema<>(unknownFieldOps, extensionSchema, defaultInstance);
  }

  @Override
  public final boolean equalsMessage(T message, T other) {
    if (!unknownFieldOps.getUnknownFields(message).equals(unknownFieldOps.getUnknownFields(other))) {
      return false;
    }
    if (hasExtensions) {
      return extensionSchema.getExtensions(message).equals(extensionSchema.getExtensions(other));
    }
    return true;
  }

  @Override
  public final int computeHashCode(T message) {
    int hashCode = unknownFieldOps.getUnknownFields(message).hashCode();
    if (hasExtensions) {
      // Mixes in the extensions with multiplier 53. For example, an unknown-field hash of 7 and an
      // extension hash of 2 give 7*53+2 = 373.
      hashCode = hashCode * 53 + extensionSchema.getExtensions(message).hashCode();
    }
    return hashCode;
  }

  @Override
  public final T newInstance() {
    // Builds an empty message from the default instance's builder. buildPartial skips the
    // required-field check that build would apply.
    return (T) defaultInstance.newBuilderForType().buildPartial();
  }

  @Override
  public final void mergeInto(T message, T other) {
    SchemaHelpers.mergeUnknownFields(unknownFieldOps, message, other);
    if (hasExtensions) {
      SchemaHelpers.mergeExtensions(extensionSchema, message, other);
    }
  }

  @Override
  public final void mergeFrom(T message, FieldReader reader) {
    extensionSchema.getExtensions(message);
    throw null;
  }

  @Override
  public final void mergeFromBytes(T message, byte[] data, int position, int limit, DecodeContext context) throws IOException {
    GeneratedMessage generatedMessage = (GeneratedMessage) message;
    // Installing a new set in place of the shared default instance keeps the parsed fields from
    // being stored into that shared default.
    if (generatedMessage.unknownFields == UnknownFieldSetLite.getDefaultInstance()) {
      generatedMessage.unknownFields = UnknownFieldSetLite.newInstance();
    }
    ExtendableMessage extendableMessage = (ExtendableMessage) message;
    // No extension is ever registered, so every item and every other length-delimited field is
    // kept as an unknown field; anything else is skipped.
    CodedInputStream input = CodedInputStream.newInstance(data, position, limit - position);
    for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
      // Tag 11 is field 1 with start-group wire type 3 (1<<3|3). The inner loop runs until tag 12,
      // the matching end-group (1<<3|4), or the end of input. Tag 16 is field 2 as a varint
      // (2<<3|0), and tag 26 is field 3 length-delimited (3<<3|2).
      if (tag == 11) {
        // A message-set item: group 1 with type id (field 2) and message bytes (field 3).
        int typeId = 0;
        byte[] bytes = null;
        for (int t = input.readTag(); t != 12 && t != 0; t = input.readTag()) {
          if (t == 16) {
            typeId = input.readUInt32();
          } else if (t == 26) {
            bytes = input.readByteArray();
          } else {
            input.skipField(t);
          }
        }
        if (bytes != null) {
          // The item is re-keyed as a length-delimited field numbered by its type id. For example,
          // type id 5 gives tag 5<<3|2 = 42. An item with no bytes stores nothing, and a later
          // bytes field in the same item overrides an earlier one.
          generatedMessage.unknownFields.storeField(typeId << 3 | WireFormat.WIRETYPE_LENGTH_DELIMITED, new ByteArrayBlob(bytes));
        }
      } else if ((tag & 7) == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
        generatedMessage.unknownFields.storeField(tag, new ByteArrayBlob(input.readByteArray()));
      } else {
        input.skipField(tag);
      }
    }
  }

  @Override
  public final void markImmutable(T message) {
    this.unknownFieldOps.makeImmutable(message);
    this.extensionSchema.makeImmutable(message);
  }

  @Override
  public final int getSerializedSize(T message) {
    int size = ((UnknownFieldOps) this.unknownFieldOps).getSerializedSize(this.unknownFieldOps.getUnknownFields(message));
    if (hasExtensions) {
      // The extension set is always empty here (see LiteExtensionSchema), so it adds nothing.
      extensionSchema.getExtensions(message);
    }
    return size;
  }

  @Override
  public final boolean isInitialized(T message) {
    // Every extension of the (always empty) set is initialized.
    extensionSchema.getExtensions(message);
    return true;
  }

}
