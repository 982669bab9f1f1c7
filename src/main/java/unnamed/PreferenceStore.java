/*
 * Wraps the context's private "measurement_prefs" SharedPreferences and exposes a session-timeout
 * preference.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measurement preferences; the session timeout defaults to 30 minutes.
 */
public final class PreferenceStore {
    public final Context context;
    /**
     * 1800000 ms = 30 min × 60 s × 1000 ms.
     */
    public final LongPreference sessionTimeout = new LongPreference(this, "session_timeout", 1800000L);

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("measurement_prefs", Context.MODE_PRIVATE);
    }
}
