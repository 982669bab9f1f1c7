/*
 * A callback contract reporting start, percent progress and a final ResultState, each given with
 * the old value.
 */
package unnamed;

/**
 * Receives start, progress percentage and final result for a value.
 */
public interface ProgressCallback<S> {
    void onStart(S oldValue);

    void onProgress(S oldValue, int percent);

    void onResult(S oldValue, ResultState newValue);

}
