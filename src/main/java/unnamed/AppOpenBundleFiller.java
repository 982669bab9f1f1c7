/*
 * Writes app open keys into the Bundle passed to accept(): a version marker once the version's c
 * field reaches a configured minimum, and an "avo" value chosen by the source's a field.
 */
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
	public final void accept(Object value) {
		// value must be a Bundle, or this throws ClassCastException.
		Bundle bundle = (Bundle) value;
		int minVersion = AdsConfigHolder.getInstance().get(ConfigKeys.APP_OPEN_VERSION_MIN).intValue();
		if (version != null && version.c >= minVersion) {
			bundle.putString("app_open_version", "2");
		}
		if (source != null) {
			int mode = source.a;
			// Any mode other than 1 or 2 leaves "avo" unset.
			if (mode == 1) {
				bundle.putString("avo", "p");
			} else if (mode == 2) {
				bundle.putString("avo", "l");
			}
		}
	}
}
