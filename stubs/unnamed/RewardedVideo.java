// Stand-in for the Google Mobile Ads SDK's RewardedAd and its load callback. It never fills: every
// load fails with code 3 ("No fill") on the main looper.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideo {
    public interface LoadCallback {
        void onLoaded(RewardedVideo ad);

        void onFailed(if_ error);
    }

    public static void load(Context context, String adUnitId, final LoadCallback cb) {
        new Handler(Looper.getMainLooper()).post(() -> cb.onFailed(new if_(3, "No fill")));
    }

    public void show(Activity activity, RewardCallback callback) {
    }
}
