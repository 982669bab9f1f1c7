/*
 * Tracks whether the battery is above the low mark. It reads the starting level from the sticky
 * battery intent, then follows the battery okay and battery low broadcasts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** True unless the battery is at 15% or below. */
public class BatteryNotLowTracker extends BroadcastConstraintTracker<Boolean> {

    public BatteryNotLowTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Boolean getInitialState() {
        Intent intent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            // Without a sticky intent the state is unknown, so null is returned rather than a
            // guess.
            return null;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // The level is a fraction of the scale. For example, 16 of 100 gives 0.16, which is not
        // low; exactly 15 gives 0.15, which is not above 0.15 and so counts as low. If both extras
        // are missing, -1/-1 gives 1.0.
        float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                / (float) intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // An unknown status always counts as not low, whatever the level.
        return status == BatteryManager.BATTERY_STATUS_UNKNOWN || level > 0.15f;
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        return filter;
    }

    @Override
    public void onBroadcastReceive(Intent intent) {
        // BATTERY_OKAY sets true and BATTERY_LOW sets false.
        setState(Intent.ACTION_BATTERY_OKAY.equals(intent.getAction()));
    }
}
