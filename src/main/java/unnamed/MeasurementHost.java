/*
 * Creates one logger and one preference store per host and returns the same objects on every call;
 * the store is built from the given context.
 */
package unnamed;

import android.content.Context;

/**
 * The measurement service's shared logger and preferences.
 */
public class MeasurementHost {
    private final MeasurementLogger logger = new MeasurementLogger();
    private final PreferenceStore preferenceStore;

    public MeasurementHost(Context context) {
        this.preferenceStore = new PreferenceStore(context);
    }

    public MeasurementLogger getLogger() {
        return logger;
    }

    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }
}
