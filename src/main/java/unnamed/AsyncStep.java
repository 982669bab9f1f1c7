/*
 * One remote step: given a service object, it starts a call and returns its pending result.
 */
package unnamed;

import android.os.RemoteException;

/**
 * One asynchronous step run against a service.
 */
public interface AsyncStep {
    Promise invoke(Object service) throws RemoteException;
}
