/*
 * Declares one callback that carries the loaded engine's result as an Object.
 */
package unnamed;

/**
 * Told when a JS engine has loaded.
 */
public interface ResultCallback {
    void onEngineLoaded(Object result);
}
