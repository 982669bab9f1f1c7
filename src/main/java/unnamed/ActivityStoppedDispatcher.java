/*
 * Keeps one activity so that its stop event can be delivered later. dispatchTo calls
 * onActivityStopped with that same activity on each callbacks object it is given, any number of
 * times.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/** Dispatch for {@link Application.ActivityLifecycleCallbacks#onActivityStopped}. */
public final class ActivityStoppedDispatcher implements ActivityLifecycleDispatcher {
    public final Activity activity;

    public ActivityStoppedDispatcher(ActivityCallbackForwarder forwarder, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityStopped(activity);
    }
}
