/*
 * A blob that views part of a shared array without copying. Substrings are further views into the
 * same array, and hashing, UTF-8 checks and string conversion all work on the viewed range.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * View of bytes[offset, offset + length) of a shared array.
 */
public final class BoundedBlob extends Blob {
    private final byte[] bytes;
    private final int offset;
    private final int length;

    public BoundedBlob(byte[] bytes, int offset, int length) {
        // Also catches offset + length overflowing int, because the end then goes negative.
        checkRange(offset, offset + length, bytes.length);
        this.bytes = bytes;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public byte byteAt(int i) {
        // Checks i against the view's length, not against the array, so bytes outside the view are
        // refused.
        checkRange(i, i + 1, length);
        return bytes[offset + i];
    }

    @Override
    public byte byteAtUnchecked(int i) {
        // Performs no view check; a caller passing an index outside 0..length reads neighbouring
        // bytes of the shared array.
        return bytes[offset + i];
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public Blob substring(int begin, int end) {
        int n = checkRange(begin, end, length);
        // An empty range returns the shared EMPTY. Any other range becomes a view shifted by
        // begin; for example, offset 4 with substring(2, 5) views bytes 6 to 8.
        return n == 0 ? EMPTY : new BoundedBlob(bytes, offset + begin, n);
    }

    @Override
    public void writeTo(ByteArrayOutputStream output) {
        output.write(bytes, offset, length);
    }

    @Override
    public String toStringWith(Charset charset) {
        return new String(bytes, offset, length, charset);
    }

    @Override
    public boolean isValidUtf8() {
        // The end index passed here is exclusive.
        return Utf8Checker.isValid(bytes, offset, offset + length);
    }

    @Override
    public int partialHash(int h, int off, int len) {
        // The view's offset is added, so callers hash by positions within the view.
        return ProtoUtil.updateHash(h, bytes, offset + off, len);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any blob with the same size and bytes is equal, whatever its subclass.
        if (!(obj instanceof Blob) || ((Blob) obj).size() != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (((Blob) obj).byteAt(i) != bytes[offset + i]) {
                return false;
            }
        }
        return true;
    }
}
