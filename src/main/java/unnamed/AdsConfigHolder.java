/*
 * Keeps one process-wide map from configuration keys to values, along with a shared Random and a
 * shared GmsAvailability. get falls back to the key's default, so callers never need to check
 * whether a value was ever stored.
 */
package unnamed;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The flag store: a flag reads its stored value, or its default when none was set.
 */
public final class AdsConfigHolder {
    private static final AdsConfigHolder INSTANCE = new AdsConfigHolder();
    private static final Random RANDOM = new Random();
    private static final GmsAvailability CLIENT_UTIL = new GmsAvailability();
    private final Map<ConfigKey<?>, Object> values = new ConcurrentHashMap<>();

    public static AdsConfigHolder getInstance() {
        return INSTANCE;
    }

    public static Random random() {
        return RANDOM;
    }

    public static GmsAvailability clientUtil() {
        return CLIENT_UTIL;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ConfigKey<T> key) {
        Object value = values.get(key);
        // A key that was never set yields key.defaultValue. ConcurrentHashMap rejects null values,
        // so set with a null value throws NullPointerException, and a stored null never occurs.
        return value != null ? (T) value : key.defaultValue;
    }

    public <T> void set(ConfigKey<T> key, T value) {
        values.put(key, value);
    }
}
