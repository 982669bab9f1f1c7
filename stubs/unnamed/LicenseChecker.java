// Stand-in for the Play licensing library's (LVL) LicenseChecker. It never grants a licence: every
// check answers NOT_LICENSED (0x0231) on the main looper.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private static final int NOT_LICENSED = 0x0231;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ValidatorWrapper policy, String base64PublicKey) {
    }

    public void checkAccess(final LicenseCallback callback) {
        handler.post(() -> callback.onLicenseRejected(NOT_LICENSED));
    }

    /** Drops an answer not yet delivered. */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
