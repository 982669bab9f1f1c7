package unnamed;

import java.util.Map;

public final class CloseOverlayHandler implements GmsgHandler {
    @Override // unnamed.GmsgHandler
    public final void handle(Object obj, Map map) {
        // obj must be a Playable. The close listener is told first, then only one overlay is
        // closed, the primary taking precedence over the secondary.
        Playable playable = (Playable) obj;
        if (playable.getCloseListener() != null) {
            playable.getCloseListener().onClose();
        }
        Overlay overlay = playable.getOverlay();
        if (overlay != null) {
            overlay.close();
            return;
        }
        Overlay overlay2 = playable.getSecondaryOverlay();
        if (overlay2 != null) {
            overlay2.close();
        } else {
            AppLog.i("A GMSG tried to close something that wasn't an overlay.");
        }
    }
}
