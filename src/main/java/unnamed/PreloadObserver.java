package unnamed;

import com.google.android.gms.internal.ads.zzvu;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Notifies listeners, at most once, of the request's preload settings when the
 * config flag is on and the settings' mode is 3.
 */
public final class PreloadObserver extends
		ListenerSet<AdEventListener> implements AdReadyCallback, Task2 {
	public final AdRequestConfig requestState;
	public AtomicBoolean notified = new AtomicBoolean();

	public PreloadObserver(Set<ListenerEntry<AdEventListener>> listeners, AdRequestConfig requestState) {
		super(listeners);
		this.requestState = requestState;
	}

	/** Notify the listeners if not already done. */
	public final void notifyIfReady() {
		boolean notifyEnabled = AdsConfigHolder.getInstance().get(ConfigKeys.PRELOAD_NOTIFY_ENABLED);
		// The flag is checked first, so while it is off the one-time slot is not used up.
		// compareAndSet uses up the slot even when settings are null or mode is not 3, so later
		// calls do nothing.
		if (notifyEnabled && this.notified.compareAndSet(false, true)) {
			zzvu settings = this.requestState.preloadSettings;
			if (settings != null && settings.a == 3) {
				// The lambda reads preloadSettings again rather than using the local value.
				dispatch(adEventListener -> adEventListener.onPreloadSettings(requestState.preloadSettings));
			}
		}
	}

	@Override
	public final void execute() {
		// Format 1 notifies on execute(), and formats 2, 4 and 5 on onAdLoaded(). Any other format
		// never notifies.
		if (this.requestState.format == 1) {
			notifyIfReady();
		}
	}

	@Override
	public final void onAdLoaded() {
		int format = this.requestState.format;
		if (format == 2 || format == 5 || format == 4) {
			notifyIfReady();
		}
	}
}
