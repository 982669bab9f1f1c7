/*
 * Builds generated protocol messages by mutating one message instance in place and handing that
 * same instance out once built. buildPartial applies the schema's markImmutable and sets isBuilt.
 * Any later merge first calls copyOnWrite, which swaps in a fresh mutable instance holding the old
 * contents, so an instance already returned is not merged into further. Merges from other messages
 * and from bytes both use the schema that SchemaRegistry looks up by the message's runtime class,
 * and build adds an initialization check on top of buildPartial.
 */
package unnamed;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;

public class GeneratedMessageBuilder<MessageType extends GeneratedMessage<MessageType, BuilderType>, BuilderType extends GeneratedMessageBuilder<MessageType, BuilderType>> extends AbstractMessageBuilder {
    /**
     * Prototype used to create new mutable instances and new builders; it is never reassigned.
     */
    public final MessageType defaultInstance;
    /**
     * Instance that merges write into; after buildPartial it is the same object the caller
     * received.
     */
    public MessageType message;
    /**
     * True once message has been returned from buildPartial; merges clear it after copyOnWrite
     * replaces message.
     */
    public boolean isBuilt;

    public GeneratedMessageBuilder(MessageType defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.message = (MessageType) defaultInstance.dynamicMethod(GeneratedMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
        this.isBuilt = false;
    }

    public static final void mergeInstances(GeneratedMessage message, GeneratedMessage other) {
        // Merges other's contents into message using the schema for message's runtime class.
        SchemaRegistry.getInstance().schemaFor((Class) message.getClass()).mergeInto(message, other);
    }

    @Override
    public final BuilderType clone() {
        // The copy starts from a fresh builder and merges a built snapshot of this one, which also
        // sets isBuilt here, so this builder's next merge copies first.
        BuilderType builder = (BuilderType) this.defaultInstance.dynamicMethod(GeneratedMessage.MethodToInvoke.NEW_BUILDER, null, null);
        builder.mergeFromInstance(buildPartial());
        return builder;
    }

    @Override
    public final ProtoStream getDefaultInstanceForType() {
        return this.defaultInstance;
    }

    @Override
    public MessageType buildPartial() {
        // Repeated calls return the same instance without applying markImmutable again.
        if (this.isBuilt) {
            return this.message;
        }
        MessageType message = this.message;
        SchemaRegistry.getInstance().schemaFor((Class) message.getClass()).markImmutable(message);
        this.isBuilt = true;

        return this.message;
    }

    public final MessageType build() {
        MessageType result = buildPartial();
        boolean initialized = true;
        // A cached 1 passes at once and 0 fails at once; any other value runs the schema check and
        // records the outcome through SET_MEMOIZED_IS_INITIALIZED.
        byte memoized = (Byte) result.dynamicMethod(GeneratedMessage.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED, null, null);
        if (memoized != 1) {
            if (memoized == 0) {
                initialized = false;
            } else {
                initialized = SchemaRegistry.getInstance().schemaFor((Class) result.getClass()).isInitialized(result);
                result.dynamicMethod(GeneratedMessage.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED, initialized ? result : null, null);
            }
        }
        if (!initialized) {
            // GeneratedMessage is not a MessageLite, so none is passed; the exception then reports
            // that the missing fields could not be determined.
            throw new UninitializedMessageException((MessageLite) null);
        }

        return result;
    }

    public final BuilderType mergeFromInstance(MessageType message) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        mergeInstances(this.message, message);
        return (BuilderType)this;
    }

    @Override
    public final AbstractMessageBuilder mergeFromMessage(AbstractMessage message) {
        return mergeFromInstance((MessageType) message);
    }

    @Override
    public final AbstractMessageBuilder mergeFromBytes(byte[] buf, int off, int len) throws InvalidProtocolBufferException {
        // Parses with the empty extension registry.
        return mergeFromByteArray(buf, off, len, ExtensionRegistry.getEmptyInstance());
    }

    public final BuilderType mergeFromByteArray(byte[] data, int offset, int length, ExtensionRegistry extensionRegistry) throws InvalidProtocolBufferException {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        try {
            // The schema receives an end index rather than a length: offset 4 and length 10 parse
            // bytes 4 up to 14.
            SchemaRegistry.getInstance().schemaFor((Class) this.message.getClass()).mergeFromBytes(this.message, data, offset, offset + length, new DecodeContext(extensionRegistry));
            return (BuilderType)this;
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            // Index errors during parsing surface as InvalidProtocolBufferException, the same type as
            // other parse failures.
            throw new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly in the middle of a field.");
        } catch (IOException e) {
            // Any other IOException is wrapped in an unchecked exception, since reading a byte
            // array is not expected to produce one.
            throw new RuntimeException("Reading from byte array should not throw IOException.", e);
        }
    }

    /**
     * Must run before mutating once isBuilt is set; the callers then clear isBuilt themselves.
     */
    public void copyOnWrite() {
        MessageType oldMessage = this.message;
        this.message = (MessageType) oldMessage.dynamicMethod(GeneratedMessage.MethodToInvoke.NEW_MUTABLE_INSTANCE, null, null);
        mergeInstances(this.message, oldMessage);
    }

    @Override
    public final AbstractMessageBuilder mergeFromBytesWithRegistry(byte[] bytes, int offset, int length, ExtensionRegistry registry) throws InvalidProtocolBufferException {
        return mergeFromByteArray(bytes, offset, length, registry);
    }
}
