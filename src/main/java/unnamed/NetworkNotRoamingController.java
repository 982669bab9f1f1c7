/*
 * Applies to work that requires a network that is not roaming, judged from the state of the shared
 * network tracker.
 */
package unnamed;

import android.content.Context;

/** Constrains work that needs a network that is not roaming. */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).networkTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    /** Returns true when the state does not satisfy the constraint. */
    @Override
    public boolean isConstrained(NetworkState state) {
        // Connected but roaming is constrained, as is any disconnected state; only connected and
        // not roaming passes.
        return !state.isConnected() || !state.isNotRoaming();
    }
}
