/*
 * Callback for a keyed status that has turned on or off.
 */
package unnamed;

public interface StatusListener {

	public void onStatusChanged(String key, boolean status);

}
