/*
 * Single-method source that returns the current quality signals as an Android Bundle.
 */
package unnamed;

import android.os.Bundle;

/**
 * Supplies the current quality signals.
 */
public interface SignalBundleSource {
    Bundle getBundle();
}
