package unnamed;

import java.util.Collections;

// Stand-in for the ad video view: events go to its listener.
public class AdVideoView {
    public EventSink listener;

    public static void dispatchEvent(AdVideoView view, String event) {
        view.listener.onEvent(event, Collections.emptyMap());
    }
}
