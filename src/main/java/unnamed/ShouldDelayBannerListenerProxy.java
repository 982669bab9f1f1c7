/*
 * Client-side binder proxy that sends a wrapped object to the remote listener registered under the
 * given interface descriptor and reads back a boolean saying whether banner rendering should be
 * delayed.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class ShouldDelayBannerListenerProxy extends BaseBinderProxy implements IResultCallback {
    public ShouldDelayBannerListenerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.formats.client.IShouldDelayBannerRenderingListener");
    }

    @Override
    public final boolean shouldDelayBannerRendering(ObjectWrapper wrapper) {
        Parcel data = obtainData();
        ParcelHelper.writeInterface(data, wrapper);
        // The call goes out as transaction code 2; the reply is read for its boolean and then
        // recycled, so it must not be used afterwards.
        Parcel reply = transactAndReadReply(2, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
