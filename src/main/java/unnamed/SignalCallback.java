package unnamed;

import android.os.IInterface;

/**
 * Receives generated signals (binder interface).
 */
public interface SignalCallback extends IInterface {
}
