/*
 * Relays every activity lifecycle event from an Application to a callbacks object that it holds
 * only weakly. Each override packs its arguments into a dispatcher object and passes it to
 * dispatch, which calls dispatchTo on the target while it is still reachable. After the target has
 * been garbage-collected, the next event makes the forwarder unregister itself from the
 * application.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public final class ActivityCallbackForwarder implements Application.ActivityLifecycleCallbacks {
    public final Application parentApplication;
    /**
     * Weak, so registering this forwarder does not keep the target callbacks alive.
     */
    public final WeakReference<Application.ActivityLifecycleCallbacks> callbacksRef;
    /**
     * Makes unregistration happen at most once, even if more events arrive afterwards.
     */
    public boolean unregistered = false;


    public ActivityCallbackForwarder(Application application, Application.ActivityLifecycleCallbacks callbacks) {
        callbacksRef = new WeakReference<>(callbacks);
        parentApplication = application;
    }

    // Forwards the event while the callbacks are alive; unregisters itself once they are gone
    public final void dispatch(ActivityLifecycleDispatcher dispatcher) {
        // Any exception thrown while forwarding or unregistering is caught here and does not reach
        // the framework.
        try {
            Application.ActivityLifecycleCallbacks callbacks = callbacksRef.get();
            if (callbacks != null) dispatcher.dispatchTo(callbacks);
            else if (!unregistered) {
                parentApplication.unregisterActivityLifecycleCallbacks(this);
                unregistered = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        dispatch(new ActivityCreatedDispatcher(this, activity, savedInstanceState));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        dispatch(new ActivityDestroyedDispatcher(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        dispatch(new ActivityPausedDispatcher(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        dispatch(new ActivityResumedDispatcher(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        dispatch(new ActivitySaveStateDispatcher(this, activity, outState));
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        dispatch(new ActivityStartedDispatcher(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        dispatch(new ActivityStoppedDispatcher(this, activity));
    }
}
