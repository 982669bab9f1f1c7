package unnamed;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Arrays;

/**
 * Parallel arrays hold the entries. tags[i] is the wire tag (field number << 3 | wire type) and
 * values[i] its value, and only the first count slots are used. EMPTY is shared and immutable.
 */
public final class UnknownFieldSetLite {
    public static final UnknownFieldSetLite EMPTY = new UnknownFieldSetLite(0, new int[0], new Object[0], false);
    public int count;
    public int[] tags;
    public Object[] values;
    /**
     * -1 means not yet computed. storeField never clears the cached size.
     */
    public int memoizedSize = -1;
    public boolean mutable = false;

    public static UnknownFieldSetLite getDefaultInstance() {
        return EMPTY;
    }

    public static UnknownFieldSetLite newInstance() {
        // Mutable, with room for 8 entries.
        return new UnknownFieldSetLite(0, new int[8], new Object[8], true);
    }

    /**
     * Returns a new mutable set with the first set's entries followed by the second's. For
     * example, 2 + 3 entries give 5, the second's starting at index 2. The inputs are not changed.
     */
    public static UnknownFieldSetLite merge(UnknownFieldSetLite unknownFieldSetLite, UnknownFieldSetLite unknownFieldSetLite2) {
        int i = unknownFieldSetLite.count + unknownFieldSetLite2.count;
        int[] copyOf = Arrays.copyOf(unknownFieldSetLite.tags, i);
        System.arraycopy(unknownFieldSetLite2.tags, 0, copyOf, unknownFieldSetLite.count, unknownFieldSetLite2.count);
        Object[] copyOf2 = Arrays.copyOf(unknownFieldSetLite.values, i);
        System.arraycopy(unknownFieldSetLite2.values, 0, copyOf2, unknownFieldSetLite.count, unknownFieldSetLite2.count);
        return new UnknownFieldSetLite(i, copyOf, copyOf2, true);
    }

    public final void printFields(StringBuilder sb, int i) {
        for (int i2 = 0; i2 < this.count; i2++) {
            // Prints only the field number, not the wire type.
            FieldPrinter.printField(sb, i, String.valueOf(this.tags[i2] >>> 3), this.values[i2]);
        }
    }

    public final void writeTo(FieldWriter fieldWriter) {
        if (this.count != 0) {
            for (int i4 = 0; i4 < this.count; i4++) {
                int i5 = this.tags[i4];
                Object obj2 = this.values[i4];
                // For example, tag 18 is field 2 with wire type 2 (length-delimited).
                int i6 = i5 >>> 3;
                int i7 = i5 & 7;
                // Wire types 0 and 1 hold Long, 2 holds Blob, 3 a nested set and 5 Integer.
                // Type 4 and anything else throw.
                if (i7 == 0) {
                    fieldWriter.writeVarint64(i6, ((Long) obj2).longValue());
                } else if (i7 == 1) {
                    fieldWriter.writeFixed64(i6, ((Long) obj2).longValue());
                } else if (i7 == 2) {
                    fieldWriter.writeBytes(i6, (Blob) obj2);
                } else if (i7 != 3) {
                    if (i7 == 5) {
                        fieldWriter.writeFixed32(i6, ((Integer) obj2).intValue());
                    } else {
                        throw new RuntimeException(new InvalidProtocolBufferException("Protocol message tag had invalid wire type."));
                    }
                } else {
                    fieldWriter.writeStartGroup(i6);
                    ((UnknownFieldSetLite) obj2).writeTo(fieldWriter);
                    fieldWriter.writeEndGroup(i6);
                }
            }
        }
    }

    /**
     * Each entry is sized as a MessageSet item: group start and end, type-id tag and field number,
     * message tag, then length-prefixed bytes. Every value must be Blob. The cache is shared
     * with getSerializedSize, so whichever runs first fixes both results.
     */
    public final int getSerializedSizeAsMessageSet() {
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int i2 = 0;
        for (int i3 = 0; i3 < this.count; i3++) {
            int i4 = this.tags[i3];
            Blob protoBytes = (Blob) this.values[i3];
            int x = CodedOutputStream.computeUInt32SizeNoTag(8);
            int y = CodedOutputStream.computeUInt32SizeNoTag(16);
            int y2 = CodedOutputStream.computeUInt32SizeNoTag(i4 >>> 3);
            int A = CodedOutputStream.computeUInt32SizeNoTag(24);
            int g = protoBytes.size();
            i2 += x + x + y + y2 + A + CodedOutputStream.computeUInt32SizeNoTag(g) + g;
        }
        this.memoizedSize = i2;
        return i2;
    }

    public final int getSerializedSize() {
        int i2 = this.memoizedSize;
        if (i2 != -1) {
            return i2;
        }
        int i3 = 0;
        for (int i4 = 0; i4 < this.count; i4++) {
            int i5 = this.tags[i4];
            int i6 = i5 >>> 3;
            int i7 = i5 & 7;
            if (i7 == 0) {
                long longValue = ((Long) this.values[i4]).longValue();
                int A2 = CodedOutputStream.computeUInt32SizeNoTag(i6 << 3);
                // For example, field 2 holding 300 takes 1 tag byte plus 2 varint bytes, 3 in
                // total.
                i3 += A2 + CodedOutputStream.computeUInt64SizeNoTag(longValue);
            } else if (i7 == 1) {
                ((Long) this.values[i4]).longValue();
                // Fixed64 is always 8 bytes after the tag; reading the value only checks its type.
                i3 += CodedOutputStream.computeUInt32SizeNoTag(i6 << 3) + 8;
            } else if (i7 == 2) {
                Blob protoBytes = (Blob) this.values[i4];
                int A = CodedOutputStream.computeUInt32SizeNoTag(i6 << 3);
                int g = protoBytes.size();
                // For example, 5 bytes of field 2 take 1 tag byte, 1 length byte and 5 data bytes,
                // 7 in total.
                i3 += A + (CodedOutputStream.computeUInt32SizeNoTag(g) + g);
            } else if (i7 == 3) {
                // A group is framed by a start tag and an end tag
                int y = CodedOutputStream.computeTagSize(i6);
                // The nested set's own size is cached inside it.
                i3 += y + y + ((UnknownFieldSetLite) this.values[i4]).getSerializedSize();
            } else if (i7 == 5) {
                ((Integer) this.values[i4]).intValue();
                // Fixed32 is always 4 bytes after the tag.
                i3 += CodedOutputStream.computeUInt32SizeNoTag(i6 << 3) + 4;
            } else {
                throw new IllegalStateException(new InvalidProtocolBufferException("Protocol message tag had invalid wire type."));
            }
        }
        this.memoizedSize = i3;
        return i3;
    }

    /**
     * Equal only when counts, tags and values match entry by entry, so order matters.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UnknownFieldSetLite)) {
            return false;
        }
        UnknownFieldSetLite unknownFieldSetLite = (UnknownFieldSetLite) obj;
        int i = this.count;
        if (i != unknownFieldSetLite.count) {
            return false;
        }
        int[] iArr = this.tags;
        int[] iArr2 = unknownFieldSetLite.tags;
        boolean z = true;
        int i2 = 0;
        while (true) {
            if (i2 >= i) {
                break;
            } else if (iArr[i2] != iArr2[i2]) {
                z = false;
                break;
            } else {
                i2++;
            }
        }
        if (!z) {
            return false;
        }
        Object[] objArr = this.values;
        Object[] objArr2 = unknownFieldSetLite.values;
        int i3 = this.count;
        int i4 = 0;
        while (true) {
            if (i4 >= i3) {
                return true;
            }
            if (!objArr[i4].equals(objArr2[i4])) {
                return false;
            }
            i4++;
        }
    }

    /**
     * Covers only the first count entries, matching equals.
     */
    @Override
    public final int hashCode() {
        int i = this.count;
        int i2 = (i + 527) * 31;
        int[] iArr = this.tags;
        int tagsHash = 17;
        for (int i6 = 0; i6 < i; i6++) {
            tagsHash = (tagsHash * 31) + iArr[i6];
        }
        int i7 = (i2 + tagsHash) * 31;
        Object[] objArr = this.values;
        int i3 = this.count;
        int i4 = 17;
        for (int i5 = 0; i5 < i3; i5++) {
            i4 = (i4 * 31) + objArr[i5].hashCode();
        }
        return i7 + i4;
    }

    public UnknownFieldSetLite() {
        this(0, new int[8], new Object[8], true);
    }

    public UnknownFieldSetLite(int i, int[] iArr, Object[] objArr, boolean z) {
        this.count = i;
        this.tags = iArr;
        this.values = objArr;
        this.mutable = z;
    }

    public final void makeImmutable() {
        this.mutable = false;
    }

    public final void storeField(int i, Object obj) {
        if (this.mutable) {
            int i2 = this.count;
            int[] iArr = this.tags;
            if (i2 == iArr.length) {
                // Below 4 entries capacity grows by 8, otherwise by half: 8 becomes 12, then 18.
                int i3 = i2 + (i2 < 4 ? 8 : i2 >> 1);
                this.tags = Arrays.copyOf(iArr, i3);
                this.values = Arrays.copyOf(this.values, i3);
            }
            int[] iArr2 = this.tags;
            int i4 = this.count;
            iArr2[i4] = i;
            this.values[i4] = obj;
            this.count = i4 + 1;
            return;
        }
        // EMPTY and any set after makeImmutable reject new fields.
        throw new UnsupportedOperationException();
    }
}
