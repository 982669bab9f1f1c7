/*
 * Implements a message schema that works only on the message's unknown-field set. mergeFromBytes
 * parses raw wire data into that set through readFields. Equality, hashing, merging, size and
 * immutability all read or change the same set through unknownFieldOps. mergeFrom with a
 * FieldReader always throws, so bytes are the only parsing path.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.IOException;

/**
 * Schema of an ordinary message class. The message info carries no field table, so every parsed
 * field is kept in the message's unknown fields, and the rest works on those.
 */
public final class FieldLayoutSchema<T> implements ClassProvider<T> {
    private final MessageInfo info;
    private final InstanceFactories instanceFactories;
    private final UnknownFieldOps<?, ?> unknownFieldOps;

    private FieldLayoutSchema(MessageInfo info, InstanceFactories instanceFactories, UnknownFieldOps<?, ?> unknownFieldOps) {
        this.info = info;
        this.instanceFactories = instanceFactories;
        this.unknownFieldOps = unknownFieldOps;
    }

    public static <T> ClassProvider<T> create(Class<T> messageType, MessageInfo info, InstanceFactories instanceFactories,
            FieldAccessor fieldAccessor, UnknownFieldOps<?, ?> unknownFieldOps, ExtensionSchema<?> extensionSchema,
            MapFieldSchemas mapFieldSchemas) {
        return new FieldLayoutSchema<>(info, instanceFactories, unknownFieldOps);
    }

    @Override
    public T newInstance() {
        return (T) instanceFactories.newInstance(info.getPrototype());
    }

    @Override
    public boolean equalsMessage(T message, T other) {
        // Two messages are equal exactly when their unknown-field sets are equal.
        return unknownFieldOps.getUnknownFields(message).equals(unknownFieldOps.getUnknownFields(other));
    }

    @Override
    public int computeHashCode(T message) {
        return unknownFieldOps.getUnknownFields(message).hashCode();
    }

    @Override
    public void mergeInto(T message, T other) {
        SchemaHelpers.mergeUnknownFields(unknownFieldOps, message, other);
    }

    @Override
    public void mergeFrom(T message, FieldReader reader) {
        // FieldReader offers no way to read a field.
        throw new UnsupportedOperationException();
    }

    @Override
    public void mergeFromBytes(T message, byte[] data, int position, int limit, DecodeContext context) throws IOException {
        GeneratedMessage generatedMessage = (GeneratedMessage) message;
        // A message still holding the shared default instance gets its own set first, so parsing
        // never adds fields to the instance that other messages share.
        if (generatedMessage.unknownFields == UnknownFieldSetLite.getDefaultInstance()) {
            generatedMessage.unknownFields = UnknownFieldSetLite.newInstance();
        }
        // The length is limit minus position, and endTag 0 reads to the end because readTag
        // returns 0 at end of input.
        readFields(CodedInputStream.newInstance(data, position, limit - position), generatedMessage.unknownFields, 0);
    }

    /** Stores fields until endTag is read (0: the end of the input). */
    private static void readFields(CodedInputStream input, UnknownFieldSetLite fields, int endTag) throws IOException {
        for (int tag = input.readTag(); tag != endTag; tag = input.readTag()) {
            // The low three bits of a tag are the wire type. For example, tag 10 is field 1 with
            // wire type 2, which is length-delimited.
            switch (tag & 7) {
                case WireFormat.WIRETYPE_VARINT:
                    // Varints are read as 64-bit values, so wide values are kept whole.
                    fields.storeField(tag, input.readInt64());
                    break;
                case WireFormat.WIRETYPE_FIXED64:
                    fields.storeField(tag, input.readFixed64());
                    break;
                case WireFormat.WIRETYPE_LENGTH_DELIMITED:
                    // The field's bytes are read into a new array and kept as a ByteArrayBlob.
                    fields.storeField(tag, new ByteArrayBlob(input.readByteArray()));
                    break;
                case WireFormat.WIRETYPE_START_GROUP:
                    UnknownFieldSetLite group = UnknownFieldSetLite.newInstance();
                    // An end-group tag is the start tag plus one, because START_GROUP is wire type
                    // 3 and END_GROUP is 4. For example, field 2 starts with tag 19 and ends with
                    // tag 20, where the nested call stops.
                    readFields(input, group, tag + 1);
                    fields.storeField(tag, group);
                    break;
                case WireFormat.WIRETYPE_FIXED32:
                    fields.storeField(tag, input.readFixed32());
                    break;
                // Wire types 6 and 7, and an end-group tag that does not match endTag, stop
                // parsing with an error.
                default:
                    throw new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
            }
        }
    }

    @Override
    public void markImmutable(T message) {
        unknownFieldOps.makeImmutable(message);
    }

    @Override
    public int getSerializedSize(T message) {
        // The raw cast lets the wildcard-typed ops accept the set they themselves returned.
        return ((UnknownFieldOps) unknownFieldOps).getSerializedSize(unknownFieldOps.getUnknownFields(message));
    }

    @Override
    public boolean isInitialized(T message) {
        // Without a field table there is no required field to check.
        return true;
    }
}
