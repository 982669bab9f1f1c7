/*
 * Exposes methods to page JavaScript and hands each request to the WebViewFragment. Every method
 * except the screen-disappeared log posts a Runnable to a main-looper Handler, so the fragment is
 * only called on the main thread, in the order the posts were made. JSON arguments are parsed
 * inside the posted task; a parse failure is logged through ErrorLogger and the request is
 * dropped, except in openMap, which still opens the map.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * window.android in the fragment's pages. Calls arrive on the WebView's bridge thread; the work
 * they start runs on the main thread.
 */
public class JsBridge {
    public final WebViewFragment fragment;
    /**
     * Bound to the main looper when constructed, so posting from any thread moves the work to the
     * UI thread.
     */
    final Handler main = new Handler(Looper.getMainLooper());

    public JsBridge(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void onWebViewScreenDisappeared(String result) {
        // Runs directly on the bridge thread; it only logs and touches no fragment state.
        ErrorLogger.getInstance().logMessage("Screen disappeared: " + result);
    }

    /** {type, subtype?, data:{...}, callback?} as JSON text. */
    @JavascriptInterface
    public void clientAction(final String json) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    fragment.processClientAction(new JSONObject(json));
                } catch (JSONException e) {
                    ErrorLogger.getInstance().logException(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void openChild(final String url) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The URL is passed on as given.
                fragment.requestedFragmentChild(url);
            }
        });
    }

    @JavascriptInterface
    public void openSame(final String url) {
        main.post(new Runnable() {
            @Override
            public void run() {
                fragment.requestedFragmentSame(url);
            }
        });
    }

    @JavascriptInterface
    public void openParent(final String url) {
        main.post(new Runnable() {
            @Override
            public void run() {
                fragment.requestedFragmentParent(url);
            }
        });
    }

    @JavascriptInterface
    public void openContacts() {
        main.post(new Runnable() {
            @Override
            public void run() {
                fragment.requestedFragmentContacts();
            }
        });
    }

    @JavascriptInterface
    public void openStore(final String offset) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // The offset string is passed on without being parsed.
                fragment.requestedFragmentStore(offset);
            }
        });
    }

    /** A path ("/support/") is opened on this server. */
    @JavascriptInterface
    public void openExternal(final String url) {
        main.post(new Runnable() {
            @Override
            public void run() {
                fragment.requestedFragmentExternalBrowser(OAuthStringRequest.resolveUrl(url));
            }
        });
    }

    /** bounds: [swLat, swLon, neLat, neLon] as JSON text, or empty to only switch to the map. */
    @JavascriptInterface
    public void openMap(final String bounds, final String turfId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                LatLngBounds box = null;
                try {
                    // Null or empty bounds leave box null. For "[51.5,-0.2,51.6,0.0]" the
                    // southwest corner is (51.5, -0.2) and the northeast corner is (51.6, 0.0).
                    if (bounds != null && !bounds.isEmpty()) {
                        JSONArray corners = new JSONArray(bounds);
                        box = new LatLngBounds(new LatLng(corners.getDouble(0), corners.getDouble(1)), new LatLng(corners.getDouble(2), corners.getDouble(3)));
                    }
                } catch (JSONException e) {
                    // A malformed or short array is logged and leaves box null, so the map still
                    // opens without bounds.
                    ErrorLogger.getInstance().logException(e);
                }
                // turfId is parsed as a decimal long after the bounds step, whether or not the
                // bounds parsed.
                fragment.requestedFragmentMap(box, Long.parseLong(turfId));
            }
        });
    }

    @JavascriptInterface
    public void flurryAd(final String unitId, final String json) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The unit id is passed as given; only the JSON text is parsed, and bad JSON
                    // skips the request.
                    fragment.requestedFragmentFlurryAd(unitId, new JSONObject(json));
                } catch (JSONException e) {
                    ErrorLogger.getInstance().logException(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void tapjoyAd() {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Takes no arguments, so nothing can fail before the fragment call.
                fragment.requestedFragmentTapjoyAd();
            }
        });
    }
}
