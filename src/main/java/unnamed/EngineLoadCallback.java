/*
 * Installs a freshly loaded JsEngine as the holder's current engine.
 */
package unnamed;

/** Callback for a newly loaded Javascript Engine. */
public final class EngineLoadCallback implements ResultCallback {
    public final JsEngineHolder engineHolder;
    public final JsEngine engine;

    public EngineLoadCallback(JsEngineHolder engineHolder, JsEngine engine) {
        this.engineHolder = engineHolder;
        this.engine = engine;
    }

    @Override
    public final void onEngineLoaded(Object result) {
        JsEngine loaded = (JsEngine) result;
        // Under the holder's lock, it clears the loading state to 0, retires any different current
        // engine, and then installs this callback's engine.
        synchronized (JsEngineHolder.getLock(engineHolder)) {

            JsEngineHolder.setLoadingState(engineHolder, 0);

            // An engine that is already current is not marked, so installing the same engine again
            // never flags it as destroyable.
            if (JsEngineHolder.getCurrentEngine(engineHolder) != null
                    && this.engine != JsEngineHolder.getCurrentEngine(engineHolder)) {

                AppLog.log("New JS engine is loaded, marking previous one as destroyable.");
                JsEngineHolder.getCurrentEngine(engineHolder).markDestroyable();
            }
            JsEngineHolder.setCurrentEngine(engineHolder, this.engine);
        }
    }
}
