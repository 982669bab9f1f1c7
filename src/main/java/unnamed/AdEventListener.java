/*
 * A callback that receives the preload settings of an ad request.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzvu;

/**
 * Receives the request's preload settings.
 */
public interface AdEventListener {
    void onPreloadSettings(zzvu settings);
}
