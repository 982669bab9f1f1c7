/*
 * Keeps one activity and its outgoing state bundle so that the save-state event can be replayed.
 * dispatchTo hands both to each callbacks object.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Dispatch for {@link Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState}. */
public final class ActivitySaveStateDispatcher implements ActivityLifecycleDispatcher {
    public final Activity activity;
    /**
     * Every callbacks object receives this same bundle, so whatever each writes ends up in one
     * shared bundle.
     */
    public final Bundle outState;

    public ActivitySaveStateDispatcher(ActivityCallbackForwarder forwarder, Activity activity, Bundle outState) {
        this.activity = activity;
        this.outState = outState;
    }

    @Override
    public void dispatchTo(Application.ActivityLifecycleCallbacks callbacks) {
        callbacks.onActivitySaveInstanceState(activity, outState);
    }
}
