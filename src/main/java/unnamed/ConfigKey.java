/*
 * Pairs a flag name with its default value and reads the current value through the shared
 * AdsConfigHolder instance.
 */
package unnamed;

/**
 * A named flag with its default value.
 */
public final class ConfigKey<T> {
    public final String name;
    public final T defaultValue;

    public ConfigKey(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return AdsConfigHolder.getInstance().get(this);
    }
}
