/*
 * A callback told once an ad has finished loading.
 */
package unnamed;

/**
 * Told that an ad has loaded.
 */
public interface AdReadyCallback {
    void onAdLoaded();
}
