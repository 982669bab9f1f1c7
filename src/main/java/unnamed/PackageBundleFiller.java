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
    public final void accept(Object bundle) {
        Bundle bundle2 = (Bundle) bundle;
        String packageName = this.applicationInfo.packageName;
        PackageInfo packageInfo = this.packageInfo;
        // "vc" is left out when packageInfo is null.
        Integer version_code = packageInfo == null ? null : packageInfo.versionCode;
        bundle2.putString("pn", packageName);
        if (version_code != null) {
            bundle2.putInt("vc", version_code);
        }
        // "vnm" is written only when the config flag is on and a version name exists.
        if (AdsConfigHolder.getInstance().get(ConfigKeys.includeVersionName).booleanValue()) {
            PackageInfo packageInfo2 = this.packageInfo;
            String versionName = packageInfo2 == null ? null : packageInfo2.versionName;
            if (versionName != null) {
                bundle2.putString("vnm", versionName);
            }
        }
    }

    @Override
    public final Promise<Consumer<Bundle>> buildBundle() {
        // The object is its own filler, returned in an already completed future.
        return FutureUtil.immediateFuture(this);
    }
}
