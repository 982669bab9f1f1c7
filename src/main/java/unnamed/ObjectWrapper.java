/*
 * Declares the binder interface for an opaque object handle and its local stub. asInterface
 * returns the same-process ObjectWrapper registered under DESCRIPTOR, or else wraps the raw binder
 * in a lambda whose asBinder returns it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

/**
 * An object passed across a binder as an opaque handle.
 */
public interface ObjectWrapper extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

    /** The local side; it takes no calls. */
    class Stub extends BinderStub implements ObjectWrapper {
        public Stub() {
            super(DESCRIPTOR);
        }

        /** The local object for a local binder, else a handle on the remote one. */
        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ObjectWrapper ? (ObjectWrapper) local : () -> binder;
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
            // Every transaction code is refused, so the stub accepts no incoming calls.
            return false;
        }
    }
}
