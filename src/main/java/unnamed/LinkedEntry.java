package unnamed;

/**
 * @param <K> the key type
 * @param <V> the value type
 */
public final class LinkedEntry<K, V> {
	/**
	 * Fields are public and not synchronized, and nothing checks them for null.
	 */
	public K key;
	public V value;
	public LinkedEntry<K, V> next;
	public LinkedEntry<K, V> prev;
}
