package unnamed;

import android.os.Bundle;

import com.google.android.gms.internal.ads.zzazn;
import com.google.android.gms.internal.ads.zzvx;

/**
 * Adds app open signals to a request bundle.
 */
public final class AppOpenBundleFiller implements Consumer {
	public final zzvx source;
	public final zzazn version;

	public AppOpenBundleFiller(zzvx source, zzazn version) {
		this.source = source;
		this.version = version;
	}

	@Override
	public final void accept(Object obj) {
		// obj must be a Bundle, or this throws ClassCastException.
		Bundle bundle = (Bundle) obj;
		int intValue = AdsConfigHolder.getInstance().get(ConfigKeys.APP_OPEN_VERSION_MIN).intValue();
		zzazn versionInfo = version;
		// Added only when version is present and its c is at least the configured minimum.
		if (versionInfo != null && versionInfo.c >= intValue) {
			bundle.putString("app_open_version", "2");
		}
		zzvx sourceInfo = source;
		if (sourceInfo != null) {
			int mode = sourceInfo.a;
			// Mode 1 gives "p" and mode 2 gives "l". Any other mode leaves "avo" unset.
			if (mode == 1) {
				bundle.putString("avo", "p");
			} else if (mode == 2) {
				bundle.putString("avo", "l");
			}
		}
	}
}
