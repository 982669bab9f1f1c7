/*
 * A WebViewFragment for the registration page that handles the "register" client action itself and
 * passes every other action to the superclass. It posts the entered name and the device's
 * ANDROID_ID to /api/register. On status 1 it decrypts the reply's "cdata" with the application's
 * two keys and hands the resulting JSON to UserSession.handleLogin. Bad replies, parse failures
 * and network errors all go to showConnectionError.
 */
package unnamed;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solrito.turfwars.TurfWarsApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The new player's registration page. Its "register" action creates the player on the server,
 * and the reply's player data logs the player in.
 */
public class RegistrationFragment extends WebViewFragment {
    public static final String URL_REGISTER = "/register/";

    public static RegistrationFragment newInstance() {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString("curl", URL_REGISTER);
        args.putBoolean("alon", false);
        fragment.setArguments(args);
        return fragment;
    }

    /** Back leaves the app; the player must register to go on. */
    public void handleBack() {
        // getActivity is null once the fragment is detached, so nothing happens then.
        if (getActivity() != null) {
            getActivity().moveTaskToBack(true);
        }
    }

    @Override
    public void processClientAction(JSONObject action) {
        if (!"register".equals(action.optString("type"))) {
            super.processClientAction(action);
            return;
        }
        final TurfWarsApplication app = TurfWarsApplication.getInstance();
        HashMap<String, String> params = new HashMap<>();
        // A missing data object gives an empty name, and a data object without name also gives ""
        // through optString.
        params.put("name", action.optJSONObject("data") != null ? action.optJSONObject("data").optString("name") : "");
        params.put("vid", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
        ApiClient.getInstance().post("/api/register", params, fragmentTag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    CheckinResponse reply = new CheckinResponse(response);
                    // Any status other than 1 is shown with the server's message, and nothing is
                    // decrypted.
                    if (reply.status != 1) {
                        showConnectionError(-1, reply.message);
                        return;
                    }
                    // cdata is base64 text: it is decoded to bytes, decrypted with both
                    // application keys, then read as UTF-8 JSON.
                    byte[] plain = CryptoUtil.decrypt(app.getKeyOneBytes(), app.getKeyTwoBytes(),
                            Base64.decode(reply.data.getString("cdata"), Base64.DEFAULT));
                    UserSession.getInstance().handleLogin(new JSONObject(new String(plain, "UTF-8")));
                } catch (Exception e) {
                    // Failures in JSON parsing, base64, decryption or encoding all end here; they
                    // are logged and shown with code -1.
                    logger.logException(e);
                    showConnectionError(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the HTTP status when the server replied, and otherwise the error's own
                // message.
                showConnectionError(ApiClient.getErrorCode(error), error.networkResponse != null
                        ? "HTTP " + error.networkResponse.statusCode : error.getMessage());
            }
        });
    }
}
