package unnamed;

import java.util.Map;

/** Handles one message from the ad webview. */
public interface GmsgHandler<T> {
    void handle(T target, Map<String, String> params);
}
