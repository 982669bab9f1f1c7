/*
 * Base listener for shown video ads. Its callbacks do nothing except onError, which logs through
 * ErrorLogger.
 */
package unnamed;

/**
 * What happens to a shown VideoAd; subclasses call super.
 */
public class VideoAdListener {
    public void onNotAllowed() {
    }

    public void onError(if_ error) {
        ErrorLogger.getInstance().logMessage("Video ad error: " + error.c());
    }

    public void onViewing() {
    }
}
