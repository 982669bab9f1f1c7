/*
 * A bidirectional iterator over an UnmodifiableProtobufList that casts each element to String and
 * refuses remove, set and add. The cursor sits between elements, and each check reads the list's
 * current size.
 */
package unnamed;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Walks an UnmodifiableProtobufList; every change throws UnsupportedOperationException.
 */
public final class ReadOnlyListIterator implements ListIterator<String> {
    private final UnmodifiableProtobufList list;
    /**
     * Cursor position, meaning the index next would read. The constructor's starting value is not
     * range-checked.
     */
    private int index;

    public ReadOnlyListIterator(UnmodifiableProtobufList list, int index) {
        this.list = list;
        this.index = index;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return (String) list.get(index++);
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public String previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Decrements before reading: at index 2, previous returns element 1 and leaves index at 1.
        return (String) list.get(--index);
    }

    @Override
    public int nextIndex() {
        return index;
    }

    @Override
    public int previousIndex() {
        return index - 1;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(String s) {
        throw new UnsupportedOperationException();
    }
}
