package unnamed;

import java.util.List;

/**
 * Schema for list fields stored at an offset in a message.
 */
public final class ListFieldSchema extends FieldAccessor {

	/**
	 * Appends the list at the given offset of {@code innerObj} to the one of {@code outerObj},
	 * copying the latter first if it is not mutable, and stores the result in {@code outerObj}.
	 */
	@Override
	public final <E> void mergeField(Object outerObj, Object innerObj, long offset) {
		ProtoList outerList = (ProtoList) UnsafeAccess.getObject(outerObj, offset);
		List innerList = (ProtoList) UnsafeAccess.getObject(innerObj, offset);
		int outerSize = outerList.size();
		int innerSize = innerList.size();
		// If either list is empty, nothing is copied or appended.
		if (outerSize > 0 && innerSize > 0) {
			// An immutable outer list is replaced by a copy with room for both lists before
			// appending.
			if (!outerList.isMutable()) {
				outerList = outerList.mutableCopyWithCapacity(innerSize + outerSize);
			}
			outerList.addAll(innerList);
		}
		// When the outer list is empty, the field now refers to the inner list's own object.
		// Example: sizes 0 and 3.
		Object merged = outerSize > 0 ? outerList : innerList;
		UnsafeAccess.putObject(outerObj, offset, merged);
	}

	/**
	 * Makes the list stored at the given offset immutable.
	 */
	@Override
	public final void makeImmutable(Object msg, long offset) {
		((ProtoList) UnsafeAccess.getObject(msg, offset)).makeImmutable();
	}

	/**
	 * Returns the list at the given offset, first replacing a frozen list with a mutable copy.
	 */
	@Override
	public final <L> List<L> getList(Object msg, long offset) {
		ProtoList<L> list = (ProtoList<L>) UnsafeAccess.getObject(msg, offset);
		if (!list.isMutable()) {
			int size = list.size();
			list = list.mutableCopyWithCapacity(size == 0 ? 10 : size * 2);
			UnsafeAccess.putObject(msg, offset, list);
		}
		return list;
	}

	public ListFieldSchema(SchemaMarker marker) {
		// marker is ignored.
		super();
	}
}
