package unnamed;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasq;
import com.google.android.gms.internal.ads.zzaye;

import java.util.List;

/**
 * Binder proxy for the remote signal generator. Each call writes its arguments in a fixed order
 * and sends them under a numeric transaction code.
 */
public final class SignalGeneratorProxy extends hb3 implements SignalGenerator {

    public SignalGeneratorProxy(IBinder remote) {
        super(remote, "com.google.android.gms.ads.internal.signals.ISignalGenerator");
    }

    /**
     * The order of the writes and the code must match what the remote side reads, or it will
     * decode the wrong fields.
     */
    @Override
    public final void updateSignals(List<Uri> uris, tv signalCallback, UrlUpdateCallback externallyWrappedCallback) {
        Parcel parcel = b2();
        parcel.writeTypedList(uris);
        ib3.c(parcel, signalCallback);
        ib3.c(parcel, externallyWrappedCallback);
        Z0(6, parcel);
    }

    @Override
    public final void setConfig(zzasq config) {
        Parcel parcel = b2();
        ib3.d(parcel, config);
        Z0(7, parcel);
    }

    @Override
    public final void requestSignals(tv input, zzaye params, SignalCallback callback) {
        Parcel parcel = b2();
        ib3.c(parcel, input);
        ib3.d(parcel, params);
        ib3.c(parcel, callback);
        Z0(1, parcel);
    }

    @Override
    public final void collectSignals(List<Uri> uris, tv signalCallback, UrlUpdateCallback externallyWrappedCallback) {
        Parcel parcel = b2();
        parcel.writeTypedList(uris);
        ib3.c(parcel, signalCallback);
        ib3.c(parcel, externallyWrappedCallback);
        Z0(5, parcel);
    }

    @Override
    public final void notifyClick(tv clickSignal) {
        Parcel parcel = b2();
        ib3.c(parcel, clickSignal);
        Z0(2, parcel);
    }

    /**
     * Calls that return a value wait for a reply parcel, read the strong binder from it, and
     * recycle the reply after reading.
     */
    @Override
    public final tv generateSignals(tv input) {
        Parcel parcel = b2();
        ib3.c(parcel, input);
        Parcel reply = z0(4, parcel);
        tv result = tv.a.Z0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final tv generateSignalsFromPair(tv signals1, tv signals2) {
        Parcel parcel = b2();
        ib3.c(parcel, signals1);
        ib3.c(parcel, signals2);
        Parcel reply = z0(3, parcel);
        tv result = tv.a.Z0(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
