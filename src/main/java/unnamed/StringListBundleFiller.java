/*
 * Consumer that stores a copy of names in a Bundle.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes its names into a request bundle under "names".
 */
public final class StringListBundleFiller implements Consumer<Bundle> {
    public final List<String> names;

    public StringListBundleFiller(List<String> names) {
        this.names = names;
    }

    @Override
    public void accept(Bundle bundle) {
        // The list is copied because putStringArrayList takes an ArrayList; later changes to names
        // do not reach the bundle.
        bundle.putStringArrayList("names", new ArrayList<>(names));
    }
}
