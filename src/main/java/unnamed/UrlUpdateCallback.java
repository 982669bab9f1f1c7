package unnamed;

import android.os.IInterface;

/**
 * Receives updated URLs (binder interface).
 */
public interface UrlUpdateCallback extends IInterface {
}
