/*
 * Keeps a current engine and an int loading state alongside a lock object; the static accessors
 * read and write the fields without synchronizing, so callers take the lock themselves.
 */
package unnamed;

/**
 * Holds the current JS engine and its loading state, both guarded by lock.
 */
public final class JsEngineHolder {
    public final Object lock = new Object();
    public int loadingState;
    public JsEngine current;

    public static Object getLock(JsEngineHolder holder) {
        return holder.lock;
    }

    public static void setLoadingState(JsEngineHolder holder, int state) {
        holder.loadingState = state;
    }

    public static JsEngine getCurrentEngine(JsEngineHolder holder) {
        return holder.current;
    }

    public static void setCurrentEngine(JsEngineHolder holder, JsEngine engine) {
        holder.current = engine;
    }
}
