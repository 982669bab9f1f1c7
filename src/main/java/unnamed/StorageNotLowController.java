/*
 * Tells the constraint framework which work specs need storage that is not low, and, given the
 * tracker's Boolean, whether such work must wait.
 */
package unnamed;

import android.content.Context;

/** Constrains work that needs storage that is not low. */
public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).storageNotLowTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    /** Returns true when the state does not satisfy the constraint. */
    @Override
    public boolean isConstrained(Boolean state) {
        // false means storage is low, so the work is held; true lets it run.
        return !state;
    }
}
