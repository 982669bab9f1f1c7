/*
 * List wrapper over a StringListView. get, size, getRaw and asList go to the delegate. Iterators
 * are ReadOnlyListIterator instances over this wrapper, and addBytes throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * Read-only view over another {@link StringListView}; adding bytes is not supported.
 */
public final class UnmodifiableProtobufList extends AbstractList implements RandomAccess, StringListView {
  public final StringListView delegate;

  public UnmodifiableProtobufList(StringListView delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object get(int index) {
    // Needs the delegate to be a DecodingStringList; any other StringListView throws
    // ClassCastException.
    return ((DecodingStringList) delegate).get(index);
  }

  @Override
  public int size() {
    return delegate.size();
  }

  @Override
  public Iterator<String> iterator() {
    return new ReadOnlyListIterator(this, 0);
  }

  @Override
  public ListIterator<String> listIterator(final int index) {
    return new ReadOnlyListIterator(this, index);
  }

  @Override
  public void addBytes(Blob element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getRaw(int index) {
    return delegate.getRaw(index);
  }

  @Override
  public StringListView asUnmodifiable() {
    // Already a wrapper, so no second one is made.
    return this;
  }

  @Override
  public List<?> asList() {
    // Returns the delegate's list directly, not through this wrapper.
    return delegate.asList();
  }
}
