/*
 * The full schema of one message class. newInstance makes an empty message, which mergeInto,
 * mergeFrom and mergeFromBytes fill. mergeFromBytes reads the range from position to limit using a
 * decode context, and markImmutable freezes a finished message.
 */
package unnamed;

import java.io.IOException;

/**
 * Schema of one message class: creates, compares, merges, parses, freezes and sizes its messages.
 */
public interface ClassProvider<T> {
    T newInstance();

    boolean equalsMessage(T message, T other);

    int computeHashCode(T message);

    void mergeInto(T message, T other);

    void mergeFrom(T message, FieldReader reader) throws IOException;

    void mergeFromBytes(T message, byte[] data, int position, int limit, DecodeContext context) throws IOException;

    void markImmutable(T message);

    int getSerializedSize(T message);

    boolean isInitialized(T message);
}
