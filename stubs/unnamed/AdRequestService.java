package unnamed;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzait;

// Stand-in for the remote ad request service. NO_FILL answers every request with "no fill".
public interface AdRequestService {
    AdRequestService NO_FILL = (request, callback) -> callback.onError("no fill");

    void handleRequest(zzait request, ServiceResultCallback callback) throws RemoteException;
}
