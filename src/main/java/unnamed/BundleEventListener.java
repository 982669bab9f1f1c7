package unnamed;

import android.os.Bundle;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Listener for named events that carry a bundle.
 */
@ParametersAreNonnullByDefault
public interface BundleEventListener {
	/**
	 * @param event
	 * 		The name of the event
	 *
	 * @param bundle
	 * 		A bundle containing the data sent with the event
	 */
	void onBundleEvent(String event, Bundle bundle);
}
