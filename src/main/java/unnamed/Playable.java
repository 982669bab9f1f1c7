/*
 * Declares an ad view exposing its close listener, two overlays and a playing toggle.
 */
package unnamed;

/**
 * A playable ad view with a close listener and overlays.
 */
public interface Playable {
    ClosableListener getCloseListener();

    Overlay getOverlay();

    Overlay getSecondaryOverlay();

    void setPlaying(boolean playing);
}
