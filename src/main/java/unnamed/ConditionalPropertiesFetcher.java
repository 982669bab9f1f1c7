/*
 * Fetches conditional user properties from a remote measurement service into a shared
 * AtomicReference and wakes a thread waiting on that reference. run holds the reference's monitor
 * the whole time. It stores the service's answer, or an empty list when the service is not
 * connected or throws RemoteException. It then calls notify in finally, so a waiter is woken even
 * on the failure paths.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzp;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalPropertiesFetcher implements Runnable {

    public final ServiceClient client;

    public final AtomicReference result;

    public final String appId;

    public final String origin;

    public final zzp request;

    /**
     * The third constructor argument is not stored.
     */
    public ConditionalPropertiesFetcher(ServiceClient client, AtomicReference result, String unused, String appId, String origin, zzp request) {
        this.client = client;
        this.result = result;
        this.appId = appId;
        this.origin = origin;
        this.request = request;
    }

    @Override
    public final void run() {
        // Holding the monitor of result is required for notify to be legal, and it orders the
        // stored value before the wake-up.
        synchronized (result) {
            try {
                try {
                    RemoteMeasurementService service = ServiceClient.getService(this.client);
                    if (service == null) {
                        this.client.host.getLogger().error().log("(legacy) Failed to get conditional properties; not connected to service", null, appId, origin);
                        // The not-connected path still stores an empty list, so the reference
                        // holds a value after this early return.
                        result.set(Collections.emptyList());
                        return;
                    }
                    if (TextUtils.isEmpty(null)) {
                        Preconditions.checkNotNull(request);
                        result.set(service.getConditionalProperties(appId, origin, request));
                    } else {
                        result.set(service.getConditionalPropertiesForApp(null, appId, origin));
                    }
                    // Reached only after a successful remote call.
                    ServiceClient.onServiceUsed(this.client);
                    return;
                } catch (RemoteException e) {
                    this.client.host.getLogger().error().log("(legacy) Failed to get conditional properties; remote exception", null, appId, e);
                    result.set(Collections.emptyList());
                    return;
                }
            } finally {
                // Wake the thread waiting for the result.
                result.notify();
            }
        }
    }
}
