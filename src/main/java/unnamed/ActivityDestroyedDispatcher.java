/*
 * Holds one activity so that its destroy event can be replayed later. Each call to dispatchTo
 * delivers the same activity to whichever lifecycle callbacks object is passed, as many times as
 * needed.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

/**
 * Replays the destroy event for the stored activity to each callback.
 */
public final class ActivityDestroyedDispatcher implements ActivityLifecycleDispatcher {

    public final Activity activity;

    public ActivityDestroyedDispatcher(ActivityCallbackForwarder forwarder, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivityDestroyed(activity);
    }
}
