/*
 * A singleton wrapper over android.util.Log; tagWithPrefix turns "Worker" into "WM-Worker", and
 * debug writes the tag as given.
 */
package unnamed;

import android.util.Log;

/** Debug logging for the work classes. */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static String tagWithPrefix(String tag) {
        return "WM-" + tag;
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
