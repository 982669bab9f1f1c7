package unnamed;

import android.os.IInterface;

/**
 * Binder interface; onResult takes a CallbackPayload and returns a boolean to the caller.
 */
public interface IResultCallback extends IInterface {
    boolean onResult(CallbackPayload payload);
}
