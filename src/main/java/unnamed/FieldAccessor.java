/*
 * Abstract per-field operations on a message at a given offset: making the field immutable,
 * merging it from another message, and reading it as a list.
 */
package unnamed;

import java.util.List;

public abstract class FieldAccessor {

  public static final FieldAccessor UNSAFE = new ListFieldSchema(null);

  public static final FieldAccessor SAFE = new ListFieldSchema(null);

  public static FieldAccessor getUnsafe() {
    return UNSAFE;
  }

  public static FieldAccessor getSafe() {
    return SAFE;
  }

  public FieldAccessor() {}

  public abstract void makeImmutable(Object message, long offset);

  public abstract <E> void mergeField(Object msg, Object otherMsg, long offset);

  public abstract <L> List<L> getList(Object msg, long offset);
}
