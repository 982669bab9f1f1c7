/*
 * Helpers for reading nested request bundles.
 */
package unnamed;

import android.os.Bundle;

/**
 * Helpers for nested request bundles.
 */
public final class BundleHelper {

    /** The bundle stored under key, or a new empty one when there is none. */
    public static Bundle getOrCreateBundle(Bundle parent, String key) {
        Bundle bundle = parent.getBundle(key);
        // The new bundle is not put into parent, so callers must store it themselves for their
        // changes to stick.
        return bundle != null ? bundle : new Bundle();
    }
}
