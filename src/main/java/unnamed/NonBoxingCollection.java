package unnamed;

/** Marks a collection that stores primitives unboxed. */
public interface NonBoxingCollection {
}
