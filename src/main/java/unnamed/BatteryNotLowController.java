/*
 * Ties work that needs a battery that is not low to the shared tracker. hasConstraint selects
 * those work specs, and isConstrained blocks them while the state is false.
 */
package unnamed;

import android.content.Context;

/** Constrains work that needs a battery that is not low. */
public class BatteryNotLowController extends ConstraintController<Boolean> {

    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).batteryNotLowTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    /** Returns true when the state does not satisfy the constraint. */
    @Override
    public boolean isConstrained(Boolean state) {
        return !state;
    }
}
