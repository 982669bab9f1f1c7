package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;

public abstract class HttpAssetsCacheCallbackStub extends BinderStub implements HttpAssetsCacheCallback {
    public HttpAssetsCacheCallbackStub() {
        super("com.google.android.gms.ads.internal.httpcache.IHttpAssetsCacheCallback");
    }

    @Override // unnamed.BinderStub
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Only code 1 is handled; it carries a ParcelFileDescriptor for onResponse. Other codes
        // return false.
        if (i != 1) {
            return false;
        }
        onResponse(ParcelHelper.readParcelable(parcel, ParcelFileDescriptor.CREATOR));
        return true;
    }
}
