/*
 * Sends ads log lines to android.util.Log under the tag Ads. Both log and d write at debug level;
 * d also passes a throwable whose stack trace is logged.
 */
package unnamed;

import android.util.Log;

/**
 * The ads log, under one tag.
 */
public final class AppLog {
    public static final String TAG = "Ads";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg, Throwable error) {
        Log.d(TAG, msg, error);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }
}
