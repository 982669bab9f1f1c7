package unnamed;

import android.app.Activity;
import android.app.Application;

/**
 * Replays the destroy event for the stored activity to each callback.
 */
public final class ActivityDestroyCallback implements ActivityLifecycleDispatcher {

    public final Activity activity;

    public ActivityDestroyCallback(ActivityCallbackForwarder trigger, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchTo(Application.ActivityLifecycleCallbacks callback) {
        callback.onActivityDestroyed(activity);
    }
}
