/*
 * Applies to work that requires a metered network, judged from the state of the shared network
 * tracker.
 */
package unnamed;

import android.content.Context;

/** Constrains work that needs a metered network. */
public class NetworkMeteredController extends ConstraintController<NetworkState> {

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).networkTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    /** Returns true when the state does not satisfy the constraint. */
    @Override
    public boolean isConstrained(NetworkState state) {
        // Constrained when disconnected or when connected to an unmetered network; only a
        // connected, metered network lets the work run.
        return !state.isConnected() || !state.isMetered();
    }
}
