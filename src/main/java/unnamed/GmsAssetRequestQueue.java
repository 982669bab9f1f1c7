/*
 * Volley network layer that tries to serve cacheable GET requests from Play services assets before
 * using HTTP. newRequestQueue wires it to a HurlStack and a disk cache and starts the queue.
 * performRequest checks the URL against a configured pattern and a minimum Play services version,
 * then asks GmsAssetLoader for a response. It falls back to the normal network path when a check
 * fails or the loader returns null.
 */
package unnamed;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.regex.Pattern;

public final class GmsAssetRequestQueue extends BasicNetwork {

    public final Context context;

    public GmsAssetRequestQueue(Context context, BaseHttpStack httpStack) {
        super(httpStack);
        this.context = context;
    }

    public static RequestQueue newRequestQueue(Context context) {
        BaseHttpStack stack = new HurlStack();
        GmsAssetRequestQueue queue = new GmsAssetRequestQueue(context, stack);
        // The cache lives in its own folder inside the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), "admob_volley");
        // 20971520 bytes is a 20 MiB cache limit.
        RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(cacheDir, 20971520), queue);
        // start launches the queue's dispatcher threads, so the returned queue accepts requests at
        // once.
        requestQueue.start();
        return requestQueue;
    }

    // Serves matching GET requests from Google Play services assets when available.
    @Override
    public final NetworkResponse performRequest(Request<?> request) throws VolleyError {
        if (request.shouldCache() && request.getMethod() == Request.Method.GET) {
            String requestUrl = request.getUrl();
            // Pattern.matches requires the whole URL to match, not only a prefix.
            if (Pattern.matches(AdsConfigHolder.getInstance().get(ConfigKeys.gmscoreAssetUrlPattern), requestUrl)) {
                AdsConfigHolder.clientUtil();
                // Asset loading is tried only when the installed Play services version is at or
                // above this threshold.
                if (GmsAvailability.isVersionAtLeast(context, 13400000)) {
                    GmsAssetLoader assets = new GmsAssetLoader(context);
                    NetworkResponse response = assets.load(request);
                    if (response != null) {
                        AppLog.verbose("Got gmscore asset response: " + request.getUrl());
                        return response;
                    }
                    AppLog.verbose("Failed to get gmscore asset response: " + request.getUrl());
                }
            }
        }
        return super.performRequest(request);
    }
}
