/*
 * Binder stub for the callback interface named by the descriptor passed to the superclass.
 * Transaction code 1 carries a ParcelFileDescriptor, which is read and handed to onResponse; every
 * other code returns false and is left unhandled.
 */
package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

public abstract class HttpAssetsCacheCallbackStub extends BinderStub implements HttpAssetsCacheCallback {
    public HttpAssetsCacheCallbackStub() {
        super("com.google.android.gms.ads.internal.httpcache.IHttpAssetsCacheCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        onResponse(ParcelHelper.readParcelable(data, ParcelFileDescriptor.CREATOR));
        return true;
    }
}
