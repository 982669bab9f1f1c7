/*
 * Work constraint that holds work needing a connected network until the tracked network state
 * allows it.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public class NetworkConstraintController extends ConstraintController<NetworkState> {

	public NetworkConstraintController(Context context, TaskExecutor taskExecutor) {
		super(ConstraintTrackers.getInstance(context, taskExecutor).networkTracker());
	}

	@Override
	public boolean hasConstraint(WorkSpec workSpec) {
		return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
	}

	@Override
	public boolean isConstrained(NetworkState state) {
		// From Android O onward the network must also be verified, not just connected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return !(state.isConnected() && state.isVerified());
		} else {
			return !state.isConnected();
		}
	}
}
