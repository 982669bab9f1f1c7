/*
 * Applies to work that requires an unmetered network, judged from the state of the shared network
 * tracker.
 */
package unnamed;

import android.content.Context;

/** Constrains work that needs an unmetered network. */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).networkTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED;
    }

    /** Returns true when the state does not satisfy the constraint. */
    @Override
    public boolean isConstrained(NetworkState state) {
        // Connected and metered is constrained, as is any disconnected state; only connected and
        // unmetered passes.
        return !state.isConnected() || state.isMetered();
    }
}
