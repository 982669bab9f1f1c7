/*
 * Extends List with a mutability flag, a freeze operation and a copy with a chosen capacity for
 * changing a frozen list.
 */
package unnamed;

import java.util.List;

/**
 * List of a repeated field: mutable until frozen, copied when it must change after that.
 */
public interface ProtoList<E> extends List<E> {
    boolean isMutable();

    void makeImmutable();

    ProtoList<E> mutableCopyWithCapacity(int capacity);
}
