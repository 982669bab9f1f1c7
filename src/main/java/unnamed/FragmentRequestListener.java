/*
 * Callback contract with twelve methods: URL-carrying requests for parent, same, child, store and
 * external-browser targets, plus requests for contacts, a map area with an id, and two ad kinds,
 * and reports when a WebView load starts, finishes or fails.
 */
package unnamed;

import android.webkit.WebView;

import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONObject;

public interface FragmentRequestListener {
     void requestedFragmentParent(String url);

     void requestedFragmentSame(String url);

     void requestedFragmentChild(String url);

     void requestedFragmentContacts();

     void requestedFragmentMap(LatLngBounds bounds, long turfId);

     void requestedFragmentStore(String url);

     void requestDidStart(WebView webView, String url);

     void requestDidFinish(WebView webView, String url);

     void requestedFragmentExternalBrowser(String url);

     void requestedFragmentFlurryAd(String name, JSONObject data);

     void requestedFragmentTapjoyAd();

     void requestDidFail(int errorCode, String description, String failingUrl);
}
