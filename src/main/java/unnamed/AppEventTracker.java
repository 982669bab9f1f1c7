/*
 * Forwards the "name" and optional "info" parameters of an incoming message to the analytics
 * tracker; a message without a name is logged and dropped, and the target object is ignored.
 */
package unnamed;

import java.util.Map;

public final class AppEventTracker implements GmsgHandler<Object> {
    public final AnalyticsTracker analyticsTracker;

    public AppEventTracker(AnalyticsTracker tracker) {
        this.analyticsTracker = tracker;
    }

    @Override
    public final void handle(Object target, Map<String, String> params) {
        String name = params.get("name");
        if (name == null) {
            AppLog.i("App event with no name parameter.");
            return;
        }
        this.analyticsTracker.onAppEvent(name, params.get("info"));
    }
}
