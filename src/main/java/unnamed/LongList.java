package unnamed;

/**
 * Long-typed list; longCopyWithCapacity returns a LongList rather than a ProtoList.
 */
public interface LongList extends ProtoList<Long> {
    LongList longCopyWithCapacity(int capacity);
}
