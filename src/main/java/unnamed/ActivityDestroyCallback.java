package unnamed;

import android.app.Activity;
import android.app.Application;

/**
 * Replays the destroy event for the stored activity to each callback.
 */
public final class ActivityDestroyCallback implements LifecycleCallbackAction {

    public final Activity activity;

    public ActivityDestroyCallback(ActivityTracker trigger, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchActivityDestroyed(Application.ActivityLifecycleCallbacks callback) {
        callback.onActivityDestroyed(activity);
    }
}
