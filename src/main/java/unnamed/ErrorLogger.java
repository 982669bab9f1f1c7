/*
 * Lazily created process-wide logger. setUserId and setKey store context that every later
 * logException call prints together with the stack trace.
 */
package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's error and breadcrumb log. Everything goes to android.util.Log under the tag
 * "TurfWars", with the user id and the keys set so far as context.
 */
public class ErrorLogger {
    static final String TAG = "TurfWars";
    static ErrorLogger instance;

    /**
     * Insertion-ordered, so keys print in the order they were first set; setting a key again
     * replaces its value in place.
     */
    public final Map<String, String> keys = new LinkedHashMap<>();
    public String userId;

    public static synchronized ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    public void logException(Throwable t) {
        Log.e(TAG, "user=" + userId + " keys=" + keys, t);
    }

    public void logMessage(String message) {
        // Messages and events are logged without the user id or the keys; only exceptions include
        // them.
        Log.i(TAG, message);
    }

    public void logEvent(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setKey(String key, String value) {
        keys.put(key, value);
    }
}
