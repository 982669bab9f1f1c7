/*
 * Growable list of primitive doubles held in a backing array plus a count, so values stay unboxed
 * and are only boxed when read or written through the generic List methods. Only slots 0 to size-1
 * hold live values, and later slots are spare capacity. Mutators call ensureMutable from the base
 * class before touching state, then shift or copy the array with System.arraycopy. When the array
 * is full it is replaced by one of length size*3/2+1, so a length of 10 grows to 16.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class DoubleArrayList extends GuardedList implements ProtoList, NonBoxingCollection, RandomAccess {
    /**
     * Its length is the capacity, and it is the same array object passed to the constructor until
     * growth replaces it.
     */
    public double[] elements;
    /**
     * Count of live elements, kept between 0 and elements.length.
     */
    public int size;

    static {
        new DoubleArrayList(new double[0], 0).makeImmutable();
    }

    public DoubleArrayList() {
        this(new double[10], 0);
    }

    /**
     * Stores the array without copying, so size must not exceed its length.
     */
    public DoubleArrayList(double[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public final boolean add(Object element) {
        // The cast throws ClassCastException for non-Double input, and unboxing a null throws
        // NullPointerException.
        addDouble((Double) element);
        return true;
    }

    @Override
    public final void add(int index, Object element) {
        double d = ((Double) element).doubleValue();
        ensureMutable();
        // An index equal to size is allowed and appends at the end.
        if (index < 0 || index > this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsMessage(index));
        }
        // With spare room the tail shifts right by one in place; otherwise a larger array is built
        // with a gap at index, copying head and tail separately so each value moves once.
        if (this.size < this.elements.length) {
            System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        } else {
            // For example, size 4 gives a new length of 4*3/2+1 = 7.
            double[] doubleArrayCopy = new double[(this.size * 3) / 2 + 1];
            System.arraycopy(this.elements, 0, doubleArrayCopy, 0, index);
            System.arraycopy(this.elements, index, doubleArrayCopy, index + 1, this.size - index);
            this.elements = doubleArrayCopy;
        }
        this.elements[index] = d;
        this.size++;
        this.modCount++;
    }

    @Override
    public final boolean addAll(Collection collection) {
        ensureMutable();
        ProtoUtil.checkNotNull(collection);
        // Other collections go through the base class element by element; only another
        // DoubleArrayList takes the bulk array copy below.
        if (!(collection instanceof DoubleArrayList)) {
            return super.addAll(collection);
        }
        DoubleArrayList other = (DoubleArrayList) collection;
        if (other.size == 0) {
            return false;
        }
        // Keeps the sum below from overflowing int.
        if (Integer.MAX_VALUE - this.size < other.size) {
            throw new OutOfMemoryError();
        }
        int capacity = this.size + other.size;
        // Grows to exactly the combined size, not by the 3/2 rule.
        if (capacity > this.elements.length) {
            this.elements = Arrays.copyOf(this.elements, capacity);
        }
        System.arraycopy(other.elements, 0, this.elements, this.size, other.size);
        this.size = capacity;
        this.modCount++;
        return true;
    }

    public final void addDouble(double d) {
        ensureMutable();
        // Uses the same growth rule; a zero-length array grows to length 1, since 0*3/2+1 = 1.
        if (this.size == this.elements.length) {
            double[] doubleArrayCopy = new double[((this.size * 3) / 2) + 1];
            System.arraycopy(this.elements, 0, doubleArrayCopy, 0, this.size);
            this.elements = doubleArrayCopy;
        }
        this.elements[this.size++] = d;
    }

    @Override
    public final boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    public final void checkIndex(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsMessage(index));
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DoubleArrayList)) {
            return super.equals(o);
        }
        DoubleArrayList other = (DoubleArrayList) o;
        if (this.size != other.size) {
            return false;
        }
        double[] elements = other.elements;
        for (int i = 0; i < this.size; i++) {
            // Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
            if (Double.doubleToLongBits(this.elements[i]) != Double.doubleToLongBits(elements[i])) {
                return false;
            }
        }
        return true;
    }

    public final String makeOutOfBoundsMessage(int index) {
        int size = this.size;
        return new StringBuilder(35).append("Index:").append(index).append(", Size:").append(size).toString();
    }

    @Override
    public final Object get(int index) {
        checkIndex(index);
        return Double.valueOf(this.elements[index]);
    }

    @Override
    public final int hashCode() {
        // 31-based rolling hash over the same bit patterns that equals compares.
        int result = 1;
        for (int i = 0; i < this.size; i++) {
            int h = ProtoUtil.hashLong(Double.doubleToLongBits(this.elements[i]));
            result = (result * 31) + h;
        }
        return result;
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof Double)) {
            return -1;
        }
        double elem = ((Double) o).doubleValue();
        int n = size();
        for (int i = 0; i < n; i++) {
            // Primitive == comparison, returning the first matching position.
            if (this.elements[i] == elem) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final ProtoList<Double> mutableCopyWithCapacity(int capacity) {
        // The copy keeps the same size but gets its own array of the requested length, so later
        // changes to either list do not reach the other.
        if (capacity < this.size) {
            throw new IllegalArgumentException();
        }
        return new DoubleArrayList(Arrays.copyOf(this.elements, capacity), this.size);
    }

    @Override
    public final Object remove(int index) {
        ensureMutable();
        checkIndex(index);
        double value = this.elements[index];
        // Removing the last element needs no shift.
        if (index < this.size - 1) {
            System.arraycopy(this.elements, index + 1, this.elements, index, (this.size - index) - 1);
        }
        this.size--;
        this.modCount++;
        return Double.valueOf(value);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        ensureMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        // Moves the tail starting at toIndex down to fromIndex; with size 6 and range 1 to 3, the
        // elements at 3..5 move to 1..3 and size becomes 4.
        System.arraycopy(this.elements, toIndex, this.elements, fromIndex, this.size - toIndex);
        this.size -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object element) {
        double d = ((Double) element).doubleValue();
        ensureMutable();
        // Replacing a value is not a structural change, so modCount is left alone.
        checkIndex(index);
        double previous = this.elements[index];
        this.elements[index] = d;
        return Double.valueOf(previous);
    }

    @Override
    public final int size() {
        return this.size;
    }
}
