package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * A list of strings that wraps an ArrayList. Each element is a String, a
 * Blob or a byte array and is decoded to a String when read.
 *
 * <p>
 *
 * This implementation is not thread-safe. Even {@code get(int)} modifies the
 * list when the decoded entry is valid UTF-8.
 *
 */
public final class DecodingStringList extends GuardedList<String> implements RandomAccess, StringListView {

    /**
     * Shared empty instance, marked immutable right after construction.
     */
    public static final DecodingStringList EMPTY;
    static {
        EMPTY = new DecodingStringList(10);
        EMPTY.makeImmutable();
    }

  public final List<Object> values;

  /**
   * Decodes without caching. Anything not a String or Blob is cast to byte[], so other
   * types throw ClassCastException.
   */
  public static String decodeValue(Object o) {
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof Blob) {
      return ((Blob) o).toString(ProtoUtil.UTF_8);
    } else {
      return ProtoUtil.newStringUtf8((byte[]) o);
    }
  }

  /**
   * Constructs an empty list with default capacity.
   */
  public DecodingStringList() {
    this(10);
  }

  /**
   * Constructs an empty list with the provided capacity.
   */
  public DecodingStringList(int capacity) {
    values = new ArrayList<>(capacity);
  }

  /**
   * Constructs a list wrapping the supplied list.
   */
  public DecodingStringList(ArrayList<Object> list) {
    // Wraps the given list without copying, so changes to either list show in both.
    values = list;
  }


  public void add(int index, String element) {
    ensureMutable();
    values.add(index, element);
    modCount++;
  }

  public boolean addAll(Collection<? extends String> c) {
    return addAll(size(), c);
  }

  public boolean addAll(int index, Collection<? extends String> c) {
        ensureMutable();
    // Raw lists contribute their undecoded elements, which stay bytes until read.
    Collection<?> collection = c instanceof StringListView ? ((StringListView) c).asList() : c;
    boolean ret = values.addAll(index, collection);
    modCount++;
    return ret;
  }


  public List<?> asList() {
    return Collections.unmodifiableList(values);
  }


  public void clear() {
        ensureMutable();
    values.clear();
    modCount++;
  }


  /**
   * A decoded value is cached back only when valid UTF-8. Invalid bytes are decoded again on every
   * read and stay raw for getRaw. modCount is unchanged.
   */
  public String get(int index) {
    Object o = values.get(index);
    if (o instanceof String) {
      return (String) o;
    } else if (o instanceof Blob) {
      Blob bs = (Blob) o;
      String s = bs.toString(ProtoUtil.UTF_8);
      if (bs.isValidUtf8()) {
        values.set(index, s);
      }
      return s;
    } else {
      byte[] ba = (byte[]) o;
      String s = ProtoUtil.newStringUtf8(ba);
      if (ProtoUtil.isValidUtf8(ba)) {
        values.set(index, s);
      }
      return s;
    }
  }


    @Override
    public void addBytes(Blob element) {
        ensureMutable();
        values.add(element);
        modCount++;
    }

    @Override
    public Object getRaw(int index) {
        return values.get(index);
    }

    @Override
    public StringListView asUnmodifiable() {
        // Wraps only while still mutable. An immutable list is already read-only and returns itself.
        if (isMutable()) {
            return new UnmodifiableProtobufList(this);
        }
        return this;
    }


  public String remove(int index) {
        ensureMutable();
    Object o = values.remove(index);
    modCount++;
    return decodeValue(o);
  }


  public String set(int index, String s) {
        ensureMutable();
    // Replacing an element leaves modCount unchanged, as with ArrayList.
    return decodeValue(values.set(index, s));
  }


  public int size() {
    return values.size();
  }

    @Override
    public ProtoList mutableCopyWithCapacity(int capacity) {
        // A capacity below the current size is rejected. The copy has its own backing list but
        // shares the element objects.
        if (capacity < size()) {
            throw new IllegalArgumentException();
        }
        ArrayList<Object> list = new ArrayList<Object>(capacity);
        list.addAll(values);
        return new DecodingStringList(list);
    }
}
