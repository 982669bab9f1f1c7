/*
 * Declares two remote queries for conditional properties, one keyed by a zzp request and one by
 * package name; both can throw RemoteException.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzp;

import java.util.List;

/**
 * The remote measurement service.
 */
public interface RemoteMeasurementService {
    List getConditionalProperties(String appId, String origin, zzp request) throws RemoteException;

    List getConditionalPropertiesForApp(String packageName, String appId, String origin) throws RemoteException;
}
