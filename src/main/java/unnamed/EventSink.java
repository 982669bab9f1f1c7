/*
 * Receives named events as a parameter map or a JSON object.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public interface EventSink {
    void onEvent(String eventName, Map<String, ?> params);

    void onJsonEvent(String eventName, JSONObject messageJsonObject);
}
