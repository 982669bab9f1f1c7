/*
 * Client-side binder proxy for the remote signal generator interface named in the constructor.
 * Each method obtains a data parcel from the base class, writes its arguments in a fixed order and
 * sends them with a transaction code. The two generate methods also read a binder from the reply
 * and wrap it as an ObjectWrapper. The codes and the argument order must match the remote stub
 * exactly, or the other side will misread the call.
 */
package unnamed;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasq;
import com.google.android.gms.internal.ads.zzaye;

import java.util.List;

public final class SignalGeneratorProxy extends BaseBinderProxy implements SignalGenerator {

    public SignalGeneratorProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.signals.ISignalGenerator");
    }

    @Override
    public final void updateSignals(List<Uri> uris, ObjectWrapper signalCallback, UrlUpdateCallback callback) {
        Parcel parcel = obtainData();
        parcel.writeTypedList(uris);
        ParcelHelper.writeInterface(parcel, signalCallback);
        ParcelHelper.writeInterface(parcel, callback);
        // updateSignals and collectSignals send the same payload layout and differ only in
        // transaction code, 6 against 5.
        transact(6, parcel);
    }

    @Override
    public final void setConfig(zzasq config) {
        Parcel parcel = obtainData();
        ParcelHelper.writeParcelable(parcel, config);
        transact(7, parcel);
    }

    @Override
    public final void requestSignals(ObjectWrapper input, zzaye params, SignalCallback callback) {
        Parcel parcel = obtainData();
        ParcelHelper.writeInterface(parcel, input);
        ParcelHelper.writeParcelable(parcel, params);
        ParcelHelper.writeInterface(parcel, callback);
        transact(1, parcel);
    }

    @Override
    public final void collectSignals(List<Uri> uris, ObjectWrapper signalCallback, UrlUpdateCallback callback) {
        Parcel parcel = obtainData();
        parcel.writeTypedList(uris);
        ParcelHelper.writeInterface(parcel, signalCallback);
        ParcelHelper.writeInterface(parcel, callback);
        transact(5, parcel);
    }

    @Override
    public final void notifyClick(ObjectWrapper clickSignal) {
        Parcel parcel = obtainData();
        ParcelHelper.writeInterface(parcel, clickSignal);
        transact(2, parcel);
    }

    @Override
    public final ObjectWrapper generateSignals(ObjectWrapper input) {
        Parcel parcel = obtainData();
        ParcelHelper.writeInterface(parcel, input);
        // The reply parcel returned here is recycled by this method once the binder has been read
        // from it.
        Parcel reply = transactAndReadReply(4, parcel);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // Recycling comes only after readStrongBinder, because reading a recycled parcel would use
        // released data.
        reply.recycle();
        return result;
    }

    @Override
    public final ObjectWrapper generateSignalsFromPair(ObjectWrapper signals1, ObjectWrapper signals2) {
        Parcel parcel = obtainData();
        ParcelHelper.writeInterface(parcel, signals1);
        ParcelHelper.writeInterface(parcel, signals2);
        // The order signals1 then signals2 is part of the wire format the remote side reads.
        Parcel reply = transactAndReadReply(3, parcel);
        ObjectWrapper result = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
