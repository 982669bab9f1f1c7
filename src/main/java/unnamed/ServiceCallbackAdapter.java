/*
 * Sends the stored request to an AdRequestService. It returns a new Promise, which it passes
 * together with this adapter to the ServiceResultCallback given to the service.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzait;

public final class ServiceCallbackAdapter implements AsyncStep {
    public final zzait request;

    public ServiceCallbackAdapter(RequestHandler owner, zzait request) {
        this.request = request;
    }

    @Override
    public final Promise invoke(Object service) throws RemoteException {

        Promise promise = new Promise<>();
        ((AdRequestService) service).handleRequest(request, new ServiceResultCallback(this, promise));
        return promise;
    }
}
