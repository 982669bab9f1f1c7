/*
 * Declares one no-argument method, so listeners receive no error details.
 */
package unnamed;

/**
 * Told that an async result failed.
 */
public interface ErrorListener {
    void onError();
}
