/*
 * Exposes the lifecycle callbacks of an ad's remote video controller.
 */
package unnamed;

import android.os.RemoteException;

/**
 * An ad's video controller.
 */
public interface RemoteVideoController {
    RemoteLifecycleCallbacks getLifecycleCallbacks() throws RemoteException;
}
