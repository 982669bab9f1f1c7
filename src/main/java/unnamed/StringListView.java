/*
 * Strings that may be held as raw bytes until read, with an unmodifiable form and plain List
 * access.
 */
package unnamed;

import java.util.List;

/**
 * String list whose elements may still be undecoded bytes.
 */
public interface StringListView {
    int size();

    Object getRaw(int index);

    void addBytes(Blob element);

    StringListView asUnmodifiable();

    List<?> asList();
}
