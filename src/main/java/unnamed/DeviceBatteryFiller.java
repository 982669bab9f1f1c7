/*
 * Writes battery state into a Bundle given to accept, nested under "device" and then "battery".
 * The constructor fixes the level and the charging flag, so one instance writes the same values
 * each time it is applied.
 */
package unnamed;

import android.os.Bundle;

public final class DeviceBatteryFiller implements Consumer {
    public final double batteryLevel;
    public final boolean charging;

    public DeviceBatteryFiller(double batteryLevel, boolean charging) {
        this.batteryLevel = batteryLevel;
        this.charging = charging;
    }

    @Override
    public final void accept(Object value) {
        // The argument must be a Bundle; any other type throws ClassCastException.
        Bundle bundle = (Bundle) value;
        Bundle deviceBundle = BundleHelper.getOrCreateBundle(bundle, "device");
        // Putting the nested bundle back keeps it attached to its parent even if getOrCreateBundle
        // returned one not yet stored there; the battery bundle is handled the same way below.
        bundle.putBundle("device", deviceBundle);
        Bundle batteryBundle = BundleHelper.getOrCreateBundle(deviceBundle, "battery");
        deviceBundle.putBundle("battery", batteryBundle);
        batteryBundle.putBoolean("is_charging", this.charging);
        batteryBundle.putDouble("battery_level", this.batteryLevel);
    }
}
