/*
 * A binder interface for three video lifecycle events, with an abstract stub that maps transaction
 * codes 1, 2 and 3 to onVideoStart, onVideoEnd and onVideoPause.
 */
package unnamed;

import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Video lifecycle callbacks across a binder: code 1 is start, 2 end, 3 pause.
 */
public interface RemoteLifecycleCallbacks extends IInterface {
    void onVideoStart() throws RemoteException;

    void onVideoEnd() throws RemoteException;

    void onVideoPause() throws RemoteException;

    abstract class Stub extends BinderStub implements RemoteLifecycleCallbacks {
        public Stub() {
            super("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
        }

        @Override
        public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                onVideoStart();
            } else if (code == 2) {
                onVideoEnd();
            } else if (code == 3) {
                onVideoPause();
            } else {
                // Unknown codes return false without writing to reply.
                return false;
            }
            // Handled codes write the no-exception header that the binder caller reads before any
            // result.
            reply.writeNoException();
            return true;
        }
    }
}
