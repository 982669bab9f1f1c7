/*
 * A mutable holder for one request's settings: preload settings, format, request info and client.
 * Fields start as null or zero until they are set.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzvu;
import com.google.android.gms.internal.ads.zzvx;

/**
 * The settings of one ad request.
 */
public final class AdRequestConfig {
    public zzvu preloadSettings;
    public int format;
    public AdRequestInfo requestInfo;
    public zzvx client;
}
