/*
 * Runnable that dispatches a "surfaceCreated" event to the given video view when it runs.
 */
package unnamed;

public final class SurfaceCreatedTask implements Runnable {
    public final AdVideoView view;

    public SurfaceCreatedTask(AdVideoView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        AdVideoView.dispatchEvent(view, "surfaceCreated");
    }
}
