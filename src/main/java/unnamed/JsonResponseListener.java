/*
 * Callback pair receiving either a plain string message or a JSONObject.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onMessage(String message);

    void onJsonResponse(JSONObject object);
}
