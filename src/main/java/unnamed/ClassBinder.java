package unnamed;

/**
 * The type parameter ties the returned provider to the requested class.
 */
public interface ClassBinder {
	/**
	 * Returns a provider for instances of the class specified by {@code key}.
	 */
	<T> ClassProvider<T> getProvider(Class<T> key);
}
