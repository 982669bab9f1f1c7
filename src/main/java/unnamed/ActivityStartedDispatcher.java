/*
 * Keeps one activity so that its start event can be delivered later. dispatchTo calls
 * onActivityStarted with that same activity on each callbacks object it is given, any number of
 * times.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/** Dispatch for {@link Application.ActivityLifecycleCallbacks#onActivityStarted}. */
public final class ActivityStartedDispatcher implements ActivityLifecycleDispatcher {
    public final Activity activity;

    public ActivityStartedDispatcher(ActivityCallbackForwarder forwarder, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityStarted(activity);
    }
}
