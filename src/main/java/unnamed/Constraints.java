/*
 * Holds the four requirements of a piece of work as final fields, set once by the constructor and
 * read through plain getters.
 */
package unnamed;

/** What a piece of work needs before it can run. */
public final class Constraints {
    /**
     * Stored as given; the constructor does not check it for null.
     */
    public final NetworkType requiredNetworkType;
    public final boolean requiresCharging;
    public final boolean requiresBatteryNotLow;
    public final boolean requiresStorageNotLow;

    /**
     * Arguments follow the field order: network type, then charging, battery-not-low and
     * storage-not-low.
     */
    public Constraints(NetworkType requiredNetworkType, boolean requiresCharging,
            boolean requiresBatteryNotLow, boolean requiresStorageNotLow) {
        this.requiredNetworkType = requiredNetworkType;
        this.requiresCharging = requiresCharging;
        this.requiresBatteryNotLow = requiresBatteryNotLow;
        this.requiresStorageNotLow = requiresStorageNotLow;
    }

    public NetworkType getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public boolean requiresCharging() {
        return requiresCharging;
    }

    public boolean requiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public boolean requiresStorageNotLow() {
        return requiresStorageNotLow;
    }
}
