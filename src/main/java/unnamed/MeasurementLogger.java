/*
 * Holds two fixed levels, and each writes under the Measurement tag at its own priority.
 */
package unnamed;

import android.util.Log;

import java.util.Arrays;

/**
 * The measurement log, with one level object per log priority.
 */
public final class MeasurementLogger {
    private final Level error = new Level(Log.ERROR);
    private final Level debug = new Level(Log.DEBUG);

    public Level error() {
        return error;
    }

    public Level debug() {
        return debug;
    }

    public static final class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void log(String msg, Object... args) {
            // The message and the formatted arguments are joined by a space: log("x", 1, "a")
            // writes "x [1, a]", and no arguments give "x []".
            Log.println(priority, "Measurement", msg + " " + Arrays.toString(args));
        }
    }
}
