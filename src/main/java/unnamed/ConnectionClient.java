/*
 * Groups a Play services failure callback that receives the ConnectionResult of a failed
 * connection.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * A client connected to a Play services service.
 */
public interface ConnectionClient {

    interface FailureListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
