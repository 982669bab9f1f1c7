/*
 * Base of the immutable byte sequences. Subclasses supply byte access, slicing, output and a
 * partial hash, and this class builds the cached hashCode, range checks, string conversion and
 * copying on top of them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Immutable sequence of bytes. The hash is computed once and cached; 0 means not yet computed.
 */
public abstract class Blob {
    public static final Blob EMPTY = new ByteArrayBlob(new byte[0]);

    private int hash;

    /** Returns end - begin, or throws when the range does not lie within 0..size. */
    public static int checkRange(int begin, int end, int size) {
        int length = end - begin;
        // ORing the four values gives a negative result when any of them is negative. For example,
        // begin 2, end 5, size 4 gives size - end = -1 and throws; begin 3, end 1 gives length -2
        // and throws.
        if ((begin | end | length | (size - end)) < 0) {
            throw new IndexOutOfBoundsException("Range [" + begin + ", " + end + ") out of " + size);
        }
        return length;
    }

    public abstract byte byteAt(int i);

    public abstract byte byteAtUnchecked(int i);

    public abstract int size();

    public abstract Blob substring(int begin, int end);

    public abstract void writeTo(ByteArrayOutputStream output);

    public abstract String toStringWith(Charset charset);

    public abstract boolean isValidUtf8();

    public abstract int partialHash(int h, int offset, int length);

    public final String toString(Charset charset) {
        // An empty blob returns "" without calling the subclass.
        return size() == 0 ? "" : toStringWith(charset);
    }

    public final int cachedHashCode() {
        return hash;
    }

    @Override
    public final int hashCode() {
        int h = hash;
        if (h == 0) {
            int size = size();
            // The hash is seeded with the size, so it covers the length as well as the contents.
            h = partialHash(size, 0, size);
            // A computed 0 is stored as 1, so that 0 keeps meaning not yet computed. Racing
            // threads compute the same value, so writing it twice is harmless.
            hash = h == 0 ? 1 : h;
        }
        return hash;
    }

    public final byte[] toByteArray() {
        // Presizes the stream to the exact length, so writeTo never has to grow it.
        ByteArrayOutputStream output = new ByteArrayOutputStream(size());
        writeTo(output);
        return output.toByteArray();
    }
}
