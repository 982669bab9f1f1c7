package unnamed;

import com.google.android.gms.internal.measurement.zzic;

/** Base of the generated message builders. */
public abstract class AbstractMessageBuilder implements ProtoStreamHandle {
    @Override
    public abstract AbstractMessage buildPartial();

    public abstract AbstractMessageBuilder mergeFromMessage(AbstractMessage message);

    public abstract AbstractMessageBuilder mergeFromBytes(byte[] buf, int off, int len) throws zzic;

    public abstract AbstractMessageBuilder mergeFromBytesWithRegistry(byte[] bytes, int offset, int length,
            ExtensionRegistry registry) throws zzic;

    @Override
    public ProtoStreamHandle merge(ProtoStream other) {
        return mergeFromMessage((AbstractMessage) other);
    }
}
