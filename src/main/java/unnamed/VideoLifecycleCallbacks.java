package unnamed;

import android.os.RemoteException;

/**
 * Passes video start, end and pause events to the remote lifecycle callbacks when they exist.
 */
public final class VideoLifecycleCallbacks extends RemoteLifecycleCallbacks.Stub {

    public final NativeAdContent videoController;

    public VideoLifecycleCallbacks(NativeAdContent videoController) {
        this.videoController = videoController;
    }

    /**
     * Returns null when there is no video controller or the remote call fails, so callers can skip
     * the event.
     */
    public static RemoteLifecycleCallbacks getVideoController(NativeAdContent videoController) {
        RemoteVideoController mediaContent = videoController.getVideoController();
        if (mediaContent == null) {
            return null;
        }
        try {
            return mediaContent.getLifecycleCallbacks();
        } catch (RemoteException e) {
            return null;
        }
    }

    // Forwards the video start event.
    @Override
    public final void onVideoStart() {
        RemoteLifecycleCallbacks videoController = getVideoController(this.videoController);
        if (videoController == null) {
            return;
        }
        try {
            videoController.onVideoStart();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoStart()", e);
        }
    }

    // Forwards the video end event.
    @Override
    public final void onVideoEnd() {
        RemoteLifecycleCallbacks videoController = getVideoController(this.videoController);
        if (videoController == null) {
            return;
        }
        try {
            videoController.onVideoEnd();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoEnd()", e);
        }
    }

    // Forwards the video pause event.
    @Override
    public final void onVideoPause() {
        RemoteLifecycleCallbacks videoController = getVideoController(this.videoController);
        if (videoController == null) {
            return;
        }
        try {
            videoController.onVideoPause();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoPause()", e);
        }
    }
}
