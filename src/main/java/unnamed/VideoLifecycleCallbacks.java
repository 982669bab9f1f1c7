package unnamed;

import android.os.RemoteException;

/**
 * Passes video start, end and pause events to the remote lifecycle callbacks when they exist.
 */
public final class VideoLifecycleCallbacks extends cg.a {

    public final VideoAdSource videoController;

    public VideoLifecycleCallbacks(VideoAdSource videoController) {
        this.videoController = videoController;
    }

    /**
     * Returns null when there is no video controller or the remote call fails, so callers can skip
     * the event.
     */
    public static RemoteLifecycleCallbacks getVideoController(VideoAdSource videoController) {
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
    public final void e() {
        RemoteLifecycleCallbacks videoController = getVideoController(this.videoController);
        if (videoController == null) {
            return;
        }
        try {
            videoController.onVideoStart();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoEnd()", e);
        }
    }

    // Forwards the video end event.
    @Override
    public final void a() {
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
    public final void c() {
        RemoteLifecycleCallbacks videoController = getVideoController(this.videoController);
        if (videoController == null) {
            return;
        }
        try {
            videoController.onVideoPause();
        } catch (RemoteException e) {
            AppLog.d("Unable to call onVideoEnd()", e);
        }
    }
}
