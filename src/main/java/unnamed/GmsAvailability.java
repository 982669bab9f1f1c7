/*
 * Compares the installed Google Play services package's version code with a minimum; when the
 * package isn't installed, the check answers false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks the installed Google Play services version.
 */
public final class GmsAvailability {

    public static boolean isVersionAtLeast(Context context, int minVersion) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
