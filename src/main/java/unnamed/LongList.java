package unnamed;

/**
 * Long-typed list; longCopyWithCapacity returns a LongList rather than a CopyableList.
 */
public interface LongList extends CopyableList<Long> {
    LongList longCopyWithCapacity(int capacity);
}
