package unnamed;

import java.util.Map;

public final class CloseOverlayHandler implements GmsgHandler {
    @Override
    public final void handle(Object target, Map params) {
        // target must be a Playable. The close listener is told first, then only one overlay is
        // closed, the primary taking precedence over the secondary.
        Playable playable = (Playable) target;
        if (playable.getCloseListener() != null) {
            playable.getCloseListener().onClose();
        }
        Overlay overlay = playable.getOverlay();
        if (overlay != null) {
            overlay.close();
            return;
        }
        Overlay secondaryOverlay = playable.getSecondaryOverlay();
        if (secondaryOverlay != null) {
            secondaryOverlay.close();
        } else {
            AppLog.i("A GMSG tried to close something that wasn't an overlay.");
        }
    }
}
