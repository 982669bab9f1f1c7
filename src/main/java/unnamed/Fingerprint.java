/*
 * Holds an optional bundle and, when used as a Consumer, copies all its entries into the target; a
 * null bundle adds nothing.
 */
package unnamed;

import android.os.Bundle;

/**
 * A fingerprint bundle; as a filler it copies its keys into the request bundle when it has any.
 */
public final class Fingerprint implements Consumer<Bundle> {
    public final Bundle bundle;

    public Fingerprint(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void accept(Bundle target) {
        if (bundle != null) {
            target.putAll(bundle);
        }
    }
}
