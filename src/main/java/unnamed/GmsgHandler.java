/*
 * A callback contract: given a target and string parameters, it handles one message.
 */
package unnamed;

import java.util.Map;

/**
 * Handles one GMSG message from the ad webview: its target and its parameters.
 */
public interface GmsgHandler<T> {
    void handle(T target, Map<String, String> params);
}
