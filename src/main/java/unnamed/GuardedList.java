/*
 * Adds a one-way mutable flag to AbstractList: subclasses call ensureMutable before a change, and
 * it throws once makeImmutable has run.
 */
package unnamed;

import java.util.AbstractList;

/**
 * Base of the repeated-field lists: every change calls ensureMutable first.
 */
public abstract class GuardedList<E> extends AbstractList<E> implements ProtoList<E> {
    /**
     * Never set back to true.
     */
    private boolean mutable = true;

    @Override
    public boolean isMutable() {
        return mutable;
    }

    @Override
    public final void makeImmutable() {
        mutable = false;
    }

    public void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
