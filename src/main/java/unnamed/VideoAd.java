/*
 * Wraps one rewarded video load. The constructor starts loading, and RewardedVideo then calls
 * onLoaded or onFailed. setAwaiting reads the flags those callbacks set to choose the page's
 * AdStatus, and it retries after a failure. Results go to the ScreenHost; the listener is only
 * stored here.
 */
package unnamed;

import android.app.Activity;

/**
 * The godfather page's rewarded video: loads on creation and reports the result to its host.
 */
public class VideoAd implements RewardedVideo.LoadCallback {
    public final Activity activity;
    public final String adUnitId;
    public final ScreenHost host;
    public final VideoAdListener listener;
    public RewardedVideo ad;
    public boolean awaiting = false;
    public boolean loading = false;
    public boolean failed = false;

    public VideoAd(Activity activity, String adUnitId, ScreenHost host, VideoAdListener listener) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.host = host;
        this.listener = listener;
        load();
    }

    /**
     * failed is cleared so that a retry shows tasLoading until the new result arrives.
     */
    void load() {
        loading = true;
        failed = false;
        RewardedVideo.load(activity, adUnitId, this);
    }

    /**
     * Marks whether the user waits for the ad, and returns the status the page should show. A
     * user who asks while nothing is loaded or loading starts a new load.
     */
    public WebViewFragment.AdStatus setAwaiting(boolean awaiting) {
        this.awaiting = awaiting;
        if (ad != null) {
            return WebViewFragment.AdStatus.tasAdsAvailable;
        }
        // A load already in flight is not started twice, and a loaded ad returned above never
        // triggers a reload.
        if (awaiting && !loading) {
            load();
        }
        // Example: after onFailed, loading is false and failed is true. setAwaiting(false) then
        // returns tasAdsUnavailable without reloading, while setAwaiting(true) reloads, clears
        // failed and returns tasLoading.
        return failed ? WebViewFragment.AdStatus.tasAdsUnavailable : WebViewFragment.AdStatus.tasLoading;
    }

    @Override
    public void onLoaded(RewardedVideo video) {
        loading = false;
        ad = video;
        host.adSuccessfullyLoaded();
    }

    @Override
    public void onFailed(if_ error) {
        loading = false;
        failed = true;
        host.adFailedToLoad(error.a());
    }
}
