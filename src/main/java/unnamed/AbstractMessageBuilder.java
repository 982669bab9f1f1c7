/*
 * Declares the builder side of the generated messages. Subclasses build a partial message and
 * merge into themselves either another message or a byte range, optionally with an extension
 * registry. The generic merge funnels into mergeFromMessage.
 */
package unnamed;

import com.google.protobuf.InvalidProtocolBufferException;

/** Base of the generated message builders. */
public abstract class AbstractMessageBuilder implements ProtoStreamHandle {
    @Override
    public abstract AbstractMessage buildPartial();

    public abstract AbstractMessageBuilder mergeFromMessage(AbstractMessage message);

    public abstract AbstractMessageBuilder mergeFromBytes(byte[] buf, int off, int len) throws InvalidProtocolBufferException;

    public abstract AbstractMessageBuilder mergeFromBytesWithRegistry(byte[] bytes, int offset, int length,
            ExtensionRegistry registry) throws InvalidProtocolBufferException;

    @Override
    public ProtoStreamHandle merge(ProtoStream other) {
        // Throws ClassCastException when other is not an AbstractMessage, so only generated
        // messages can be merged through this path.
        return mergeFromMessage((AbstractMessage) other);
    }
}
