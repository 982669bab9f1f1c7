/*
 * Writes the app's package name into a Bundle under pn, and the version code under vc when package
 * info is present. The version name goes under vnm only when the includeVersionName config flag is
 * on and the name is non-null. buildBundle hands out this object itself as an already-completed
 * result.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

public final class PackageBundleFiller implements Provider<Consumer<Bundle>>, Consumer {
    public final ApplicationInfo applicationInfo;
    public final PackageInfo packageInfo;

    public PackageBundleFiller(ApplicationInfo applicationInfo, PackageInfo packageInfo) {
        this.applicationInfo = applicationInfo;
        this.packageInfo = packageInfo;
    }

    @Override
    public final void accept(Object value) {
        Bundle bundle = (Bundle) value;
        String packageName = this.applicationInfo.packageName;
        // A null PackageInfo leaves out the vc key and the version name instead of failing.
        Integer versionCode = packageInfo == null ? null : packageInfo.versionCode;
        bundle.putString("pn", packageName);
        if (versionCode != null) {
            bundle.putInt("vc", versionCode);
        }
        if (AdsConfigHolder.getInstance().get(ConfigKeys.includeVersionName).booleanValue()) {
            String versionName = packageInfo == null ? null : packageInfo.versionName;
            if (versionName != null) {
                bundle.putString("vnm", versionName);
            }
        }
    }

    @Override
    public final Promise<Consumer<Bundle>> buildBundle() {
        return FutureUtil.immediateFuture(this);
    }
}
