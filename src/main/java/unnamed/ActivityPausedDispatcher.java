/*
 * Keeps one activity so that its pause event can be delivered later. dispatchTo calls
 * onActivityPaused with that same activity on each callbacks object it is given, any number of
 * times.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/** Dispatch for {@link Application.ActivityLifecycleCallbacks#onActivityPaused}. */
public final class ActivityPausedDispatcher implements ActivityLifecycleDispatcher {
    public final Activity activity;

    public ActivityPausedDispatcher(ActivityCallbackForwarder forwarder, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityPaused(activity);
    }
}
