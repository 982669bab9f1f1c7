/*
 * Declares the two load outcomes a screen receives from a video ad.
 */
package unnamed;

/**
 * The screen a VideoAd reports its load result to.
 */
public interface ScreenHost {
    void adSuccessfullyLoaded();

    void adFailedToLoad(int errorCode);
}
