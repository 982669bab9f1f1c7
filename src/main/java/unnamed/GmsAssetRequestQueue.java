package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzap;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Request network layer that tries Google Play services assets before falling back to the HTTP
 * stack.
 */
public final class GmsAssetRequestQueue extends ve0 {

    public final Context context;

    public GmsAssetRequestQueue(Context context, jc0 httpStack) {
        super(httpStack);
        this.context = context;
    }

    /**
     * Builds and starts a queue whose disk cache is the "admob_volley" folder, capped at 20971520
     * bytes (20 MiB).
     */
    public static m10 newRequestQueue(Context context) {
        jc0 stack = new rn0();
        GmsAssetRequestQueue queue = new GmsAssetRequestQueue(context, stack);
        File cacheDir = new File(context.getCacheDir(), "admob_volley");
        m10 requestQueue = new m10(new wf0(cacheDir, 20971520), queue);
        requestQueue.a();
        return requestQueue;
    }

    // Serves matching GET requests from Google Play services assets when available.
    @Override
    public final os3 a(kx<?> request) throws zzap {
        // Only requests passing this check, matching the configured URL pattern, and on a device
        // meeting the minimum Play services version, try the asset path.
        if (request.C() && request.b() == 0) {
            String requestUrl = request.c();
            ConfigKey<String> key = ConfigKeys.gmscoreAssetUrlPattern;
            if (Pattern.matches(AdsConfigHolder.flags().get(key), requestUrl)) {
                AdsConfigHolder.clientUtil();
                if (GmsAvailability.isVersionAtLeast(context, 13400000)) {
                    GmsAssetLoader assets = new GmsAssetLoader(context);
                    os3 response = assets.load(request);
                    if (response != null) {
                        String url = String.valueOf(request.c());
                        DebugLog.verbose(url.length() != 0 ? "Got gmscore asset response: ".concat(url) : new String("Got gmscore asset response: "));
                        return response;
                    }
                    String url2 = String.valueOf(request.c());
                    DebugLog.verbose(url2.length() != 0 ? "Failed to get gmscore asset response: ".concat(url2) : new String("Failed to get gmscore asset response: "));
                }
            }
        }
        // Every miss or failed asset load falls through to the normal network path.
        return super.a(request);
    }
}
