/*
 * Client side of a remote binder interface. obtainData starts a parcel with the interface token,
 * transactAndReadReply sends it and returns the reply, and transact discards the reply. A failed
 * remote call becomes a RuntimeException.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a remote binder interface. A failed remote call becomes a RuntimeException.
 */
public abstract class BaseBinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BaseBinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainData() {
        Parcel data = Parcel.obtain();
        // Writes the interface token first, which the receiving stub's enforceInterface checks
        // before it reads anything else.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends data (recycled here) and returns the reply, which the caller recycles. */
    public Parcel transactAndReadReply(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows any exception that the remote side wrote into the reply.
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            // The reply is recycled on failure because the caller never receives it.
            reply.recycle();
            throw new RuntimeException(e);
        } finally {
            // data is recycled on every path, so the caller must not reuse or recycle it after
            // this call.
            data.recycle();
        }
    }

    public void transact(int code, Parcel data) {
        // For calls whose reply carries no payload: reply exceptions still surface, and the reply
        // is then recycled.
        transactAndReadReply(code, data).recycle();
    }
}
