/*
 * Ties work that needs charging to the shared charging tracker. hasConstraint selects the work
 * specs that ask for charging, and isConstrained reports them as blocked while the tracked state
 * is false.
 */
package unnamed;

import android.content.Context;

/** Constrains work that needs the device to be charging. */
public class BatteryChargingController extends ConstraintController<Boolean> {

    public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).batteryChargingTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    /** Returns true when the state does not satisfy the constraint. */
    @Override
    public boolean isConstrained(Boolean state) {
        return !state;
    }
}
