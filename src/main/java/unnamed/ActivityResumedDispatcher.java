/*
 * Keeps one activity so that its resume event can be delivered later. dispatchTo calls
 * onActivityResumed with that same activity on each callbacks object it is given, any number of
 * times.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/** Dispatch for {@link Application.ActivityLifecycleCallbacks#onActivityResumed}. */
public final class ActivityResumedDispatcher implements ActivityLifecycleDispatcher {
    public final Activity activity;

    public ActivityResumedDispatcher(ActivityCallbackForwarder forwarder, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityResumed(activity);
    }
}
