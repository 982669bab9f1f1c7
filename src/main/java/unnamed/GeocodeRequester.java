/*
 * Checks a tapped map position against the server's geocoder and reports the outcome through a
 * TurfTileProvider. requestGeocode throttles and supersedes requests using shared fields. checking
 * marks an outstanding request, lastRequestTime records when it started, and requestId and
 * requestTag name it so it can be cancelled. The listeners clear checking, then either show a
 * message or pass an acceptable position to notifyTapped.
 */
package unnamed;

import android.content.res.Resources;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeRequester {
    public TurfTileProvider provider;

    /**
     * Set each time a request is sent, so it is non-null whenever checking is true.
     */
    public Date lastRequestTime = null;
    public boolean checking = false;

    public int requestId = 0;
    public String requestTag = null;


    public GeocodeRequester(TurfTileProvider provider) {
        this.provider = provider;
    }

    /**
     * Sends at most one geocode check at a time and shows progress and the result through the
     * provider.
     */
    public void requestGeocode(final LatLng pos, final int creationFlags) {
        final Resources resources = TurfWarsApplication.getInstance().getResources();

        // Check to see if we're in the middle of another checkLocation
        if (checking) {
            // Don't check if it's been less than 1.5 seconds since last request
            Date now = new Date();
            // Within 1.5 s of the last request, the call only shows a wait message. After that,
            // the outstanding request is cancelled by its tag and a new one replaces it. For
            // example, a tap 800 ms after the last request is refused, while one at 2000 ms
            // cancels and resends.
            if ((now.getTime() - lastRequestTime.getTime()) < 1500) {
                // don't fire off a new request
                provider.showMessage(resources.getString(R.string.base_creation_checking_location_wait), false);
                return;
            } else {
                String reqToBeCanceled = requestTag;
                if (reqToBeCanceled != null) {
                    ApiClient.getInstance().cancelAll(reqToBeCanceled);
                }
            }
        }

        lastRequestTime = new Date();
        checking = true;

        // Each request gets a new id, used both in the cancel tag and as the reqid parameter. For
        // example, the third request is tagged osmrequest_3.
        requestId++;
        provider.showMessage(resources.getString(R.string.base_creation_checking_location), false);

        requestTag = String.format(Locale.US, "osmrequest_%d", requestId);
        // Coordinates use eight decimals and Locale.US, so the decimal separator is always a dot.
        String url = String.format(Locale.US,
                "/api/map/geocoder?lat=%.08f&lon=%.08f&reqid=%d",
                pos.latitude, pos.longitude, requestId);
        ApiClient.getInstance().get(url, null, requestTag, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                try {
                    CheckinResponse response = new CheckinResponse(responseString);

                    if (response.status == 1) {
                        JSONObject revgeo = response.data.getJSONObject("revgeo");

                        // The creation flag is tested only after the satisfactory check passes. A
                        // zero bit shows the not-in-zone message, with fallback text when city or
                        // state is missing.
                        if (revgeo.getInt("satisfactory") == 0) {
                            provider.showMessage(resources.getString(R.string.base_creation_location_too_far_from_street), true);
                        } else if ((creationFlags & CreationFlags.bcsCreation.ordinal()) == 0) {
                            provider.showMessage(resources.getString(R.string.base_creation_location_not_in_creation_zone,
                                    revgeo.optString("city", resources.getString(R.string.base_creation_geocoder_nocity)),
                                    revgeo.optString("state", resources.getString(R.string.base_creation_geocoder_nostate))), true);
                        } else {
                            provider.notifyTapped(pos);
                        }
                    } else {
                        provider.showMessage(response.message, true);
                    }
                } catch (JSONException e) {
                    provider.showMessage(resources.getString(R.string.base_creation_geocoder_nodata), true);
                } finally {
                    // Placed in finally so checking is cleared even when parsing the JSON throws,
                    // letting the next tap send at once.
                    checking = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = "GEOCODER ERROR: " + error;
                provider.showMessage(resources.getString(R.string.base_creation_geocoder_cant_connect), true);
                checking = false;
            }
        });
    }
}
