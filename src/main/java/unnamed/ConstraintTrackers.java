/*
 * Builds the four device-state trackers once per process and hands out the same instances. All of
 * them share the application context and one task executor. Controllers watching the same state
 * therefore register with one tracker, which starts and stops tracking for all of them.
 */
package unnamed;

import android.content.Context;

/** The process's trackers, one per device state. */
public class ConstraintTrackers {
    /**
     * Set by the first getInstance call and never cleared here.
     */
    public static ConstraintTrackers instance;

    public final BatteryChargingTracker batteryChargingTracker;
    public final BatteryNotLowTracker batteryNotLowTracker;
    public final StorageNotLowTracker storageNotLowTracker;
    public final NetworkStateTracker networkStateTracker;

    private ConstraintTrackers(Context context, TaskExecutor taskExecutor) {
        // Taken once here and passed to each tracker.
        Context appContext = context.getApplicationContext();
        batteryChargingTracker = new BatteryChargingTracker(appContext, taskExecutor);
        batteryNotLowTracker = new BatteryNotLowTracker(appContext, taskExecutor);
        storageNotLowTracker = new StorageNotLowTracker(appContext, taskExecutor);
        networkStateTracker = new NetworkStateTracker(appContext, taskExecutor);
    }

    /** The first call's context and executor are kept. */
    public static synchronized ConstraintTrackers getInstance(Context context, TaskExecutor taskExecutor) {
        // Because the method is synchronized, two concurrent first calls cannot build two sets of
        // trackers.
        if (instance == null) {
            instance = new ConstraintTrackers(context, taskExecutor);
        }
        return instance;
    }

    public BatteryChargingTracker batteryChargingTracker() {
        return batteryChargingTracker;
    }

    public BatteryNotLowTracker batteryNotLowTracker() {
        return batteryNotLowTracker;
    }

    public StorageNotLowTracker storageNotLowTracker() {
        return storageNotLowTracker;
    }

    public NetworkStateTracker networkTracker() {
        return networkStateTracker;
    }
}
