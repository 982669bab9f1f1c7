/*
 * The common shape of the stored activity events, each of which dispatchTo replays to a callbacks
 * object.
 */
package unnamed;

import android.app.Application;

/** One activity event, replayed to a callbacks object. */
public interface ActivityLifecycleDispatcher {
    void dispatchTo(Application.ActivityLifecycleCallbacks callbacks);
}
