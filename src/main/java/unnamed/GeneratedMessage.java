/*
 * Supplies the shared behaviour of generated message classes: a per-class registry of default
 * instances filled by static initializers, a numbered dynamicMethod for subclass-specific
 * operations, and equality, hashing and sizing delegated to the class's schema from
 * SchemaRegistry. Serialization writes only unknownFields through a FieldWriter, and toByteString
 * sizes its buffer with size() before writing.
 */
package unnamed;

import com.google.protobuf.CodedOutputStream;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of generated messages. A subclass answers dynamicMethod and registers its default instance
 * from its static initializer. Every field is kept in unknownFields, which is what the schemas
 * size and this class writes.
 */
public abstract class GeneratedMessage<M extends GeneratedMessage<M, B>, B extends GeneratedMessageBuilder<M, B>>
        extends AbstractMessage {
    /**
     * A concurrent map because classes can be initialized, and so register, on any thread; it
     * keeps one default per class, and a later registration replaces an earlier one.
     */
    private static final Map<Class<?>, GeneratedMessage<?, ?>> defaultInstances = new ConcurrentHashMap<>();

    public UnknownFieldSetLite unknownFields = UnknownFieldSetLite.getDefaultInstance();

    /** The operations of dynamicMethod, numbered from 1 in this order. */
    public enum MethodToInvoke {
        GET_MEMOIZED_IS_INITIALIZED, SET_MEMOIZED_IS_INITIALIZED, BUILD_MESSAGE_INFO, NEW_MUTABLE_INSTANCE,
        NEW_BUILDER, GET_DEFAULT_INSTANCE, GET_PARSER
    }

    /**
     * 1: memoized isInitialized as a Byte (1 yes, 0 no, other unknown); 2: set it (a != null is yes);
     * 3: a MessageInfo; 4: a new mutable instance; 5: a new builder; 6: the default instance.
     */
    public abstract Object dynamicMethod(int op, Object a, Object b);

    public final Object dynamicMethod(MethodToInvoke method, Object a, Object b) {
        // Converts the enum to the 1-based op code: NEW_BUILDER has ordinal 4 and becomes op 5.
        return dynamicMethod(method.ordinal() + 1, a, b);
    }

    public static <T extends GeneratedMessage> void registerDefaultInstance(Class<T> type, T instance) {
        defaultInstances.put(type, instance);
    }

    /** Initializes the class if needed, so that its static initializer registers its default. */
    public static <T extends GeneratedMessage> T getDefaultInstance(Class<T> type) {
        // Forcing initialization runs the subclass's static initializer, which is expected to call
        // registerDefaultInstance; if it registers nothing, the lookup below is still null and an
        // exception follows.
        if (!defaultInstances.containsKey(type)) {
            try {
                Class.forName(type.getName(), true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Class initialization cannot fail.", e);
            }
        }
        T instance = (T) defaultInstances.get(type);
        if (instance == null) {
            throw new IllegalStateException("No default instance for " + type.getName());
        }
        return instance;
    }

    @Override
    public ProtoStream getDefaultInstanceForType() {
        return (ProtoStream) dynamicMethod(MethodToInvoke.GET_DEFAULT_INSTANCE, null, null);
    }

    @Override
    public ProtoStreamHandle newBuilderForType() {
        return (ProtoStreamHandle) dynamicMethod(MethodToInvoke.NEW_BUILDER, null, null);
    }

    @Override
    public ProtoStreamHandle toBuilder() {
        // Gets an empty builder through op 5, then merges this message into it.
        return ((B) dynamicMethod(MethodToInvoke.NEW_BUILDER, null, null)).mergeFromInstance((M) this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class match, so an instance of a subclass is never equal, which keeps equals
        // symmetric before the schema compares fields.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        return SchemaRegistry.getInstance().schemaFor((Class) getClass()).equalsMessage(this, other);
    }

    @Override
    public int hashCode() {
        return SchemaRegistry.getInstance().schemaFor((Class) getClass()).computeHashCode(this);
    }

    @Override
    public int size() {
        return SchemaRegistry.getInstance().schemaFor((Class) getClass()).getSerializedSize(this);
    }

    @Override
    public void writeTo(CodedOutputStream output) {
        unknownFields.writeTo(new FieldWriter(output));
    }

    @Override
    public Blob toByteString() {
        // The buffer is exactly size() bytes, so the schema's size must match what unknownFields
        // writes; otherwise the CodedOutputStream runs out of space or leaves unused bytes at the
        // end.
        byte[] bytes = new byte[size()];
        writeTo(CodedOutputStream.newInstance(bytes));
        return new ByteArrayBlob(bytes);
    }
}
