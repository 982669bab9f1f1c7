/*
 * Binder stub that relays video start, end and pause events to the lifecycle callbacks held by a
 * native ad's video controller. Each event looks the callbacks up again through
 * getLifecycleCallbacks. It does nothing when none are available and logs the error instead of
 * throwing when the remote call fails.
 */
package unnamed;

import android.os.RemoteException;

public final class VideoLifecycleCallbacks extends RemoteLifecycleCallbacks.Stub {

    public final NativeAdContent nativeAd;

    public VideoLifecycleCallbacks(NativeAdContent nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Returns null when the ad has no video controller or the controller call fails remotely, so
     * callers need only a null check.
     */
    public static RemoteLifecycleCallbacks getLifecycleCallbacks(NativeAdContent nativeAd) {
        RemoteVideoController videoController = nativeAd.getVideoController();
        if (videoController == null) {
            return null;
        }
        try {
            return videoController.getLifecycleCallbacks();
        } catch (RemoteException e) {
            return null;
        }
    }

    // Forwards the video start event.
    @Override
    public final void onVideoStart() {
        // The lookup runs on every event, so a controller attached after construction is still
        // reached.
        RemoteLifecycleCallbacks callbacks = getLifecycleCallbacks(this.nativeAd);
        if (callbacks == null) {
            return;
        }
        try {
            callbacks.onVideoStart();
        } catch (RemoteException e) {
            // Remote failures are logged and swallowed, so the incoming binder call still
            // completes normally.
            AppLog.d("Unable to call onVideoStart()", e);
        }
    }

    // Forwards the video end event.
    @Override
    public final void onVideoEnd() {
        RemoteLifecycleCallbacks callbacks = getLifecycleCallbacks(this.nativeAd);
        if (callbacks == null) {
            return;
        }
        try {
            callbacks.onVideoEnd();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoEnd()", e);
        }
    }

    // Forwards the video pause event.
    @Override
    public final void onVideoPause() {
        RemoteLifecycleCallbacks callbacks = getLifecycleCallbacks(this.nativeAd);
        if (callbacks == null) {
            return;
        }
        try {
            callbacks.onVideoPause();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoPause()", e);
        }
    }
}
