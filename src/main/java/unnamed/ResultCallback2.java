package unnamed;

/**
 * Receives start, progress percentage and final result for a value.
 */
public interface ResultCallback2<S> {
    void onStart(S oldValue);

    void onProgress(S oldvalue, int percent);

    void onResult(S oldValue, ResultState newValue);

}
