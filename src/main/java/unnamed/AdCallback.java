/*
 * Callback contract for a loaded ad object, error codes with optional message, and closing.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzvg;

public interface AdCallback {
    void onAdLoaded(zzvg ad);

    void onErrorCode(int errorCode);

    void onError(int errorCode, String msg);

    void onAdClosed();
}
