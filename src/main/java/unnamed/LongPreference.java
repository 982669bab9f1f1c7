/*
 * Loads a long from shared preferences on the first read and keeps it in memory. setValue writes
 * the new value through with apply and updates the cached copy.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import android.content.SharedPreferences;

public final class LongPreference {

    public final PreferenceStore prefs;

    public final String key;

    public final long defaultValue;

    public boolean loaded;

    public long cachedValue;

    public LongPreference(PreferenceStore store, String key, long defaultValue) {
        this.prefs = store;
        // An empty key is rejected at construction.
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long getValue() {
        // The first read loads from storage; later reads return the cached value without touching
        // preferences.
        if (!loaded) {
            loaded = true;
            cachedValue = prefs.getPreferences().getLong(key, defaultValue);
        }
        return cachedValue;
    }

    public final void setValue(long value) {
        SharedPreferences.Editor editor = prefs.getPreferences().edit();
        editor.putLong(key, value);
        editor.apply();
        cachedValue = value;
    }
}
