/*
 * Callback contract for a response stream: cancellation, completion and each zzavj event.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzavj;

public interface ResponseListener {
    void onCanceled();

    void onCompleted();

    void onEvent(zzavj event);
}
