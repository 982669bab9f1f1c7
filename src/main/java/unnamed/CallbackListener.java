/*
 * Callback with two outcomes: onError receives a zzatq value and onSuccess receives SuccessData.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzatq;

public interface CallbackListener {
	public void onError(zzatq err);

	public void onSuccess(SuccessData data);
}
