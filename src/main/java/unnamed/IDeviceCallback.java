/*
 * Binder callback carrying socket JSON messages and a readiness signal.
 */
package unnamed;

import android.os.IInterface;

/**
 * Binder callback interface.
 */
public interface IDeviceCallback extends IInterface {
	void onSocketMessage(String json);

	void onSocketReady();
}
