package unnamed;

/**
 * Network type constraints
 */
public enum NetworkType {

	/**
	 * No constraints
	 */
	NOT_REQUIRED,

	/**
	 * Any active network connection
	 */
	CONNECTED,

	/**
	 * An unmetered network connection
	 */
	UNMETERED,

	/**
	 * Excluding a roaming network connection
	 */
	NOT_ROAMING,

	/**
	 * Excluding an unmetered network connection
	 */
	METERED,

}
