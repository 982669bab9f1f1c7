/*
 * A single shared instance, returned by getInstance, getExceptionReporter and getRuntime, that
 * holds ad settings and volatile session, info and extras fields. Error reports and the _ac, _ai
 * and _aa events only go to AppLog, and isEnabled always returns true.
 */
package unnamed;

import android.content.Context;

/**
 * The bridge from ads to analytics: settings, session state, error reports and the _ac / _ai / _aa
 * events, which are written to the log.
 */
public final class ScionBridge {
    private static final ScionBridge INSTANCE = new ScionBridge();
    public final AdSettings settings = new AdSettings();
    /**
     * Until replaced, the status is a lambda returning false. The volatile fields make a value set
     * on one thread visible to readers on others.
     */
    public volatile SessionStatus sessionStatus = () -> false;
    public volatile String info;
    public volatile String extras;

    public static ScionBridge getInstance() {
        return INSTANCE;
    }

    public static ScionBridge getExceptionReporter() {
        return INSTANCE;
    }

    public static ScionBridge getRuntime() {
        return INSTANCE;
    }

    /** The instance is created with the class, so there is nothing more to set up. */
    public static void ensureInitialized() {
    }

    public void report(Throwable error, String where) {
        AppLog.d(where, error);
    }

    public AdSettings getSettings() {
        return settings;
    }

    public String currentInfo() {
        return info;
    }

    public String currentExtras() {
        return extras;
    }

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    public boolean isEnabled(Context context) {
        return true;
    }

    public void logAcEvent(Context context, String eventId) {
        logEvent("_ac", eventId);
    }

    public void logAiEvent(Context context, String eventId) {
        logEvent("_ai", eventId);
    }

    public void logAaEvent(Context context, String eventId) {
        logEvent("_aa", eventId);
    }

    private void logEvent(String name, String eventId) {
        // None of the three event methods uses the context; only the event name and id reach the
        // log.
        AppLog.i("Analytics event " + name + " eventId=" + eventId);
    }
}
