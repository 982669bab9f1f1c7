/*
 * Copies the names into a new list each time buildBundle is called, and returns an
 * already-completed StringListBundleFiller for that list. Later changes to the set do not reach a
 * filler already returned.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class StringSetBundleSupplier implements Provider<Consumer<Bundle>> {
    public final Set<String> names;

    public StringSetBundleSupplier(Set<String> names) {
        this.names = names;
    }

    @Override
    public final Promise<Consumer<Bundle>> buildBundle() {
        List<String> nameList = new ArrayList<>();

        for (String name : names) {
            nameList.add(name);
        }

        return FutureUtil.immediateFuture(new StringListBundleFiller(nameList));
    }
}
