/*
 * Wraps an activity and its saved state so that, when given a set of lifecycle callbacks, it
 * replays the created event to them with those two values.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Dispatch for {@link Application.ActivityLifecycleCallbacks#onActivityCreated}. */
public final class ActivityCreatedDispatcher
	implements ActivityLifecycleDispatcher {
	public final Activity activity;
	public final Bundle savedInstanceState;

	public ActivityCreatedDispatcher(
		ActivityCallbackForwarder forwarder, Activity activity, Bundle savedInstanceState) {
		this.activity = activity;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public final void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
		// Passes the stored values unchanged, so a null saved state is delivered as null.
		callbacks.onActivityCreated(this.activity, this.savedInstanceState);
	}
}
