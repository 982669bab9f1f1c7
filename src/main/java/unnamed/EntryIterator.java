/*
 * Iterates a SortedArrayMap's entries by walking its array-backed entry list first and then its
 * overflow map. pos indexes the array list. The overflow iterator is created lazily, the first
 * time it is needed.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * Iterator used to get entry set.
 */
public final class EntryIterator implements Iterator {
  public int pos;
  public Iterator entryIterator;
  public boolean nextCalledBeforeRemove;
  public final SortedArrayMap map;

  public EntryIterator(SortedArrayMap map) {
    this.map = map;
    this.pos = -1;
  }

  @Override
  public final boolean hasNext() {
    // Overflow entries count only after the array part is used up. The isEmpty check avoids
    // creating an overflow iterator for an empty overflow map.
    return (this.pos + 1 < SortedArrayMap.getEntryList(map).size())
        || (!SortedArrayMap.getOverflowEntries(map).isEmpty() && getMapIterator().hasNext());
  }

  @Override
  public final Object next() {
    this.nextCalledBeforeRemove = true;
    if (++this.pos < SortedArrayMap.getEntryList(map).size()) {
      return (Map.Entry) SortedArrayMap.getEntryList(map).get(this.pos);
    }
    return (Map.Entry) getMapIterator().next();
  }

  @Override
  public final void remove() {
    if (!this.nextCalledBeforeRemove) {
      throw new IllegalStateException("remove() was called before next()");
    }
    this.nextCalledBeforeRemove = false;
    SortedArrayMap.checkMutable(map);
    if (this.pos < SortedArrayMap.getEntryList(map).size()) {
      // Stepping pos back keeps the next call on the element that shifts into the freed slot. For
      // example, removing at pos 2 sets pos to 1, so next reads index 2 again.
      int pos = this.pos;
      this.pos = pos - 1;
      SortedArrayMap.removeArrayEntryAt(map, pos);
    } else {
      getMapIterator().remove();
    }
  }

  public final Iterator getMapIterator() {
    if (this.entryIterator == null) {
      this.entryIterator = SortedArrayMap.getOverflowEntries(map).entrySet().iterator();
    }
    return this.entryIterator;
  }

}
