/*
 * Wraps a byte array as a Blob and serves reads, slices, output, charset decoding, UTF-8 checks
 * and hashing straight from that array. substring passes the same array with an offset and length
 * to a BoundedBlob rather than copying bytes. equals checks size and cached hashes first, then
 * compares two array-backed blobs byte by byte.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class ByteArrayBlob extends Blob {
    /**
     * The whole array is the content, so size() is its length and there is no start offset in this
     * class.
     */
    public final byte[] bytes;

    public ByteArrayBlob(byte[] bytes) {
        // A null array is rejected at once, because throw null raises a NullPointerException.
        if (bytes == null) {
            throw null;
        }
        this.bytes = bytes;
    }

    @Override
    public byte byteAt(int i) {
        // An index outside 0 to size() - 1 fails with ArrayIndexOutOfBoundsException from the
        // array access itself.
        return this.bytes[i];
    }

    @Override
    public byte byteAtUnchecked(int i) {
        return this.bytes[i];
    }

    @Override
    public int size() {
        return this.bytes.length;
    }

    @Override
    public final Blob substring(int begin, int end) {
        // checkRange validates begin and end against size() and yields their difference; for
        // example begin 2 and end 5 give a length of 3.
        int length = Blob.checkRange(begin, end, size());
        if (length == 0) {
            // An empty slice returns the shared Blob.EMPTY instead of building a zero-length view.
            return Blob.EMPTY;
        }
        return new BoundedBlob(this.bytes, begin, length);
    }

    /**
     * Depth 0 marks a leaf that holds its bytes directly.
     */
    public int getTreeDepth() {
        return 0;
    }

    @Override
    public final void writeTo(ByteArrayOutputStream output) {
        output.write(this.bytes, 0, size());
    }

    @Override
    public final String toStringWith(Charset charset) {
        return new String(this.bytes, 0, size(), charset);
    }

    @Override
    public final boolean isValidUtf8() {
        return Utf8Checker.isValid(this.bytes, 0, size());
    }

    @Override
    public final int partialHash(int h, int offset, int length) {
        // Folds the bytes from offset to offset + length - 1 into the running hash h.
        return ProtoUtil.updateHash(h, this.bytes, offset, length);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Blob)) {
            return false;
        }
        if (size() != ((Blob) obj).size()) {
            return false;
        }
        // Sizes already match here, so two empty blobs are equal whatever their concrete types.
        if (size() == 0) {
            return true;
        }
        if (!(obj instanceof ByteArrayBlob)) {
            // Other Blob kinds decide equality through their own equals, with this blob as the
            // argument.
            return obj.equals(this);
        }
        ByteArrayBlob other = (ByteArrayBlob) obj;
        int hash = cachedHashCode();
        int otherHash = other.cachedHashCode();
        // Unequal cached hashes prove a mismatch, but a zero hash counts as unknown, so the
        // shortcut applies only when both hashes are nonzero.
        if (hash != 0 && otherHash != 0 && hash != otherHash) {
            return false;
        }
        int size = size();
        if (size > other.size()) {
            int size2 = size();
            StringBuilder sb = new StringBuilder(40);
            sb.append("Length too large: ");
            sb.append(size);
            sb.append(size2);
            throw new IllegalArgumentException(sb.toString());
        } else if (size > other.size()) {
            int otherSize = other.size();
            StringBuilder sb = new StringBuilder(59);
            sb.append("Ran off end of other: 0, ");
            sb.append(size);
            sb.append(", ");
            sb.append(otherSize);
            throw new IllegalArgumentException(sb.toString());
        } else if (obj instanceof ByteArrayBlob) {
            byte[] bytes = this.bytes;
            byte[] otherBytes = other.bytes;
            other.getTreeDepth();
            // Both sizes are known equal, so walking size bytes stays inside both arrays; the
            // first differing byte ends the loop with false.
            for (int i = 0; i < size; i++) {
                if (bytes[i] != otherBytes[i]) {
                    return false;
                }
            }
            return true;
        } else {
            return other.substring(0, size).equals(substring(0, size));
        }
    }
}
