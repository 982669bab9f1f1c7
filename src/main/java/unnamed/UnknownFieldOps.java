/*
 * Abstract access to the unknown fields of type UT held in a message: subclasses read, replace,
 * merge, freeze and size them. UB appears only as a type parameter here.
 */
package unnamed;

/**
 * Reads and changes the unknown fields (of type UT) kept in a message.
 */
public abstract class UnknownFieldOps<UT, UB> {
    public abstract UT getUnknownFields(Object message);

    public abstract void setUnknownFields(Object message, UT fields);

    /** Returns a set holding the fields of first followed by those of second. */
    public abstract UT merge(UT first, UT second);

    public abstract void makeImmutable(Object message);

    public abstract int getSerializedSize(UT fields);
}
