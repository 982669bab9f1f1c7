/*
 * Sorted map for a few keys. put binary-searches the array part and, when the array is full, moves
 * its largest entry into the TreeMap. removeArrayEntryAt moves the smallest overflow entry back,
 * so the overflow map holds entries only while the array is full. The static helpers expose the
 * internals to EntryIterator and other callers, and makeImmutable makes put throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Map keeping its smallest keys in a sorted array of at most maxArraySize entries and the rest in
 * an overflow map; every array key is below every overflow key.
 */
public class SortedArrayMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {
    private final int maxArraySize;
    private final List<Map.Entry<K, V>> entryList = new ArrayList<>();
    private final TreeMap<K, V> overflowEntries = new TreeMap<>();
    /**
     * Set once by makeImmutable and never cleared; put checks it through checkMutable.
     */
    private boolean immutable;

    public SortedArrayMap(int maxArraySize) {
        this.maxArraySize = maxArraySize;
    }

    public static List getEntryList(SortedArrayMap map) {
        return map.entryList;
    }

    public static Map getOverflowEntries(SortedArrayMap map) {
        return map.overflowEntries;
    }

    public static void checkMutable(SortedArrayMap map) {
        if (map.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    /** Removes the array entry at index and moves the first overflow entry into the array. */
    public static Object removeArrayEntryAt(SortedArrayMap map, int index) {
        // Appending keeps the array sorted, because every overflow key is above every array key.
        Object value = ((Map.Entry) map.entryList.remove(index)).getValue();
        if (!map.overflowEntries.isEmpty()) {
            map.entryList.add(new SimpleEntry(map.overflowEntries.pollFirstEntry()));
        }
        return value;
    }

    public void makeImmutable() {
        immutable = true;
    }

    @Override
    public V put(K key, V value) {
        checkMutable(this);
        int low = 0;
        int high = entryList.size();
        while (low < high) {
            // The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
            int mid = (low + high) >>> 1;
            int cmp = key.compareTo(entryList.get(mid).getKey());
            if (cmp == 0) {
                // For an existing key, the value is replaced in place and the old one is returned;
                // nothing moves between the two parts.
                return entryList.get(mid).setValue(value);
            }
            if (cmp < 0) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        // The key belongs past the last array slot: with maxArraySize 2, array [3, 4] and key 6,
        // low is 2, so 6 goes to overflow, where an existing key is replaced and its old value
        // returned.
        if (low == maxArraySize) {
            return overflowEntries.put(key, value);
        }
        // A full array moves its largest entry to overflow to make room: putting 4 into [3, 5]
        // gives [3, 4] and overflow {5}.
        if (entryList.size() == maxArraySize) {
            Map.Entry<K, V> last = entryList.remove(maxArraySize - 1);
            overflowEntries.put(last.getKey(), last.getValue());
        }
        entryList.add(low, new SimpleEntry<>(key, value));
        return null;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new EntryIterator(SortedArrayMap.this);
            }

            @Override
            public int size() {
                // Sum of both parts; a key is never in both.
                return entryList.size() + overflowEntries.size();
            }
        };
    }
}
