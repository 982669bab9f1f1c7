/*
 * Parses the server's reply envelope into a status, an optional message and a data object.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply envelope: {"status":int,"message":str,"data":{...}}. data is never null.
 */
public class CheckinResponse {
    public int status;
    public String message;
    public JSONObject data;

    public CheckinResponse(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Throws JSONException when status is missing or not a number, so every reply must carry
        // one.
        status = root.getInt("status");
        message = root.has("message") ? root.getString("message") : null;
        JSONObject d = root.optJSONObject("data");
        // Missing data, or data that is not an object, becomes an empty object, so readers never
        // see null.
        data = d != null ? d : new JSONObject();
    }
}
