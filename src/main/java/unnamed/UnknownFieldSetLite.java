/*
 * Stores protobuf fields a parser did not recognize as parallel arrays of wire tags and values,
 * with count marking how many slots are used. storeField appends while the set is mutable, and
 * merge joins two sets into a new one. writeTo, printFields and the size methods walk the used
 * slots in insertion order. The low 3 bits of a tag give the value's wire type and the rest give
 * the field number. Sizes are cached in memoizedSize, and fields stored after the first size read
 * are not reflected in the cached value.
 */
package unnamed;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.util.Arrays;

public final class UnknownFieldSetLite {
    /**
     * Shared empty, immutable set returned by getDefaultInstance; storeField on it throws
     * UnsupportedOperationException.
     */
    public static final UnknownFieldSetLite EMPTY = new UnknownFieldSetLite(0, new int[0], new Object[0], false);
    public int count;
    public int[] tags;
    public Object[] values;
    /**
     * -1 marks the size as not yet computed; both size methods read and write this field.
     */
    public int memoizedSize = -1;
    public boolean mutable = false;

    public static UnknownFieldSetLite getDefaultInstance() {
        return EMPTY;
    }

    public static UnknownFieldSetLite newInstance() {
        // Starts mutable with room for 8 fields before the arrays have to grow.
        return new UnknownFieldSetLite(0, new int[8], new Object[8], true);
    }

    public static UnknownFieldSetLite merge(UnknownFieldSetLite first, UnknownFieldSetLite second) {
        // The result holds first's entries and then second's: counts 2 and 3 give count 5, with
        // second's tags in slots 2 to 4. Neither input is changed, and the result is mutable even
        // when both inputs are not.
        int count = first.count + second.count;
        int[] tags = Arrays.copyOf(first.tags, count);
        System.arraycopy(second.tags, 0, tags, first.count, second.count);
        Object[] values = Arrays.copyOf(first.values, count);
        System.arraycopy(second.values, 0, values, first.count, second.count);
        return new UnknownFieldSetLite(count, tags, values, true);
    }

    public final void printFields(StringBuilder sb, int indent) {
        for (int i = 0; i < this.count; i++) {
            // Only the field number and the raw value are printed, and the wire type is dropped;
            // e.g. tag 18 prints as field 2.
            FieldPrinter.printField(sb, indent, String.valueOf(this.tags[i] >>> 3), this.values[i]);
        }
    }

    public final void writeTo(FieldWriter fieldWriter) {
        if (this.count != 0) {
            for (int i = 0; i < this.count; i++) {
                int tag = this.tags[i];
                Object value = this.values[i];
                // E.g. tag 26 splits into field number 3 and wire type 2, so its value is written
                // as bytes.
                int fieldNumber = tag >>> 3;
                int wireType = tag & 7;
                // Wire types 0 and 1 hold Long, 2 holds Blob, 3 a nested set and 5 Integer.
                // Type 4 and anything else throw.
                if (wireType == WireFormat.WIRETYPE_VARINT) {
                    fieldWriter.writeVarint64(fieldNumber, ((Long) value).longValue());
                } else if (wireType == WireFormat.WIRETYPE_FIXED64) {
                    fieldWriter.writeFixed64(fieldNumber, ((Long) value).longValue());
                } else if (wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                    fieldWriter.writeBytes(fieldNumber, (Blob) value);
                } else if (wireType != WireFormat.WIRETYPE_START_GROUP) {
                    if (wireType == WireFormat.WIRETYPE_FIXED32) {
                        fieldWriter.writeFixed32(fieldNumber, ((Integer) value).intValue());
                    } else {
                        throw new RuntimeException(new InvalidProtocolBufferException("Protocol message tag had invalid wire type."));
                    }
                } else {
                    // A nested set is written recursively between start and end markers carrying
                    // the same field number.
                    fieldWriter.writeStartGroup(fieldNumber);
                    ((UnknownFieldSetLite) value).writeTo(fieldWriter);
                    fieldWriter.writeEndGroup(fieldNumber);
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
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < this.count; i++) {
            int tag = this.tags[i];
            Blob value = (Blob) this.values[i];
            int itemTagSize = CodedOutputStream.computeUInt32SizeNoTag(8);
            int typeIdTagSize = CodedOutputStream.computeUInt32SizeNoTag(16);
            // The type id is the stored field number; type id 5 with 10 bytes gives 1+1+1+1+1+1+10
            // = 16, since every tag and a short length take one byte each.
            int typeIdSize = CodedOutputStream.computeUInt32SizeNoTag(tag >>> 3);
            int messageTagSize = CodedOutputStream.computeUInt32SizeNoTag(24);
            int length = value.size();
            total += itemTagSize + itemTagSize + typeIdTagSize + typeIdSize + messageTagSize
                    + CodedOutputStream.computeUInt32SizeNoTag(length) + length;
        }
        this.memoizedSize = total;
        return total;
    }

    public final int getSerializedSize() {
        int size = this.memoizedSize;
        if (size != -1) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < this.count; i++) {
            int tag = this.tags[i];
            int fieldNumber = tag >>> 3;
            int wireType = tag & 7;
            if (wireType == WireFormat.WIRETYPE_VARINT) {
                long value = ((Long) this.values[i]).longValue();
                // The tag is sized with its wire-type bits cleared, which leaves the varint length
                // unchanged; field 1 with value 150 gives 1 byte of tag plus 2 bytes of value, 3
                // in all.
                int tagSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3);
                total += tagSize + CodedOutputStream.computeUInt64SizeNoTag(value);
            } else if (wireType == WireFormat.WIRETYPE_FIXED64) {
                ((Long) this.values[i]).longValue();
                // Fixed-width values add a constant: 8 bytes here and 4 for FIXED32. The value is
                // only cast, which checks that it has the expected type.
                total += CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + 8;
            } else if (wireType == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                Blob value = (Blob) this.values[i];
                int tagSize = CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3);
                int length = value.size();
                total += tagSize + (CodedOutputStream.computeUInt32SizeNoTag(length) + length);
            } else if (wireType == WireFormat.WIRETYPE_START_GROUP) {
                // A group is framed by a start tag and an end tag
                int tagSize = CodedOutputStream.computeTagSize(fieldNumber);
                // The nested size is computed recursively and is also cached in the nested set.
                total += tagSize + tagSize + ((UnknownFieldSetLite) this.values[i]).getSerializedSize();
            } else if (wireType == WireFormat.WIRETYPE_FIXED32) {
                ((Integer) this.values[i]).intValue();
                total += CodedOutputStream.computeUInt32SizeNoTag(fieldNumber << 3) + 4;
            } else {
                // Wire types 4, 6 and 7 end up here.
                throw new IllegalStateException(new InvalidProtocolBufferException("Protocol message tag had invalid wire type."));
            }
        }
        this.memoizedSize = total;
        return total;
    }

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
        UnknownFieldSetLite other = (UnknownFieldSetLite) obj;
        int count = this.count;
        // Only the used slots are compared, so spare capacity is ignored and sets with different
        // array lengths can be equal; mutable and memoizedSize are not compared.
        if (count != other.count) {
            return false;
        }
        int[] tags = this.tags;
        int[] otherTags = other.tags;
        boolean tagsEqual = true;
        int i = 0;
        while (true) {
            if (i >= count) {
                break;
            } else if (tags[i] != otherTags[i]) {
                tagsEqual = false;
                break;
            } else {
                i++;
            }
        }
        if (!tagsEqual) {
            return false;
        }
        Object[] values = this.values;
        Object[] otherValues = other.values;
        int j = 0;
        while (true) {
            if (j >= count) {
                return true;
            }
            // Values in used slots must be non-null, and nested sets compare through this same
            // method.
            if (!values[j].equals(otherValues[j])) {
                return false;
            }
            j++;
        }
    }

    @Override
    public final int hashCode() {
        int count = this.count;
        // Uses count, tags and values, like equals, and ignores spare capacity; an empty set
        // hashes to (527*31 + 17)*31 + 17 = 506991.
        int hash = (count + 527) * 31;
        int[] tags = this.tags;
        int tagsHash = 17;
        for (int i = 0; i < count; i++) {
            tagsHash = (tagsHash * 31) + tags[i];
        }
        hash = (hash + tagsHash) * 31;
        Object[] values = this.values;
        int valuesHash = 17;
        for (int i = 0; i < count; i++) {
            valuesHash = (valuesHash * 31) + values[i].hashCode();
        }
        return hash + valuesHash;
    }

    public UnknownFieldSetLite() {
        // Same starting state as newInstance: mutable, with room for 8 fields.
        this(0, new int[8], new Object[8], true);
    }

    /**
     * The arrays are kept as given, and count must not exceed their length.
     */
    public UnknownFieldSetLite(int count, int[] tags, Object[] values, boolean mutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.mutable = mutable;
    }

    public final void makeImmutable() {
        // Once cleared, storeField throws; no method here sets the flag back.
        this.mutable = false;
    }

    public final void storeField(int tag, Object value) {
        if (this.mutable) {
            int count = this.count;
            int[] tags = this.tags;
            // Growth adds 8 slots below count 4 and half the count otherwise, so from the default
            // 8 the capacity goes 8, 12, 18, 27; both arrays grow together and keep the same
            // length.
            if (count == tags.length) {
                int capacity = count + (count < 4 ? 8 : count >> 1);
                this.tags = Arrays.copyOf(tags, capacity);
                this.values = Arrays.copyOf(this.values, capacity);
            }
            // The new field goes in slot count, after all earlier ones, so insertion order is
            // kept.
            this.tags[count] = tag;
            this.values[count] = value;
            this.count = count + 1;
            return;
        }
        throw new UnsupportedOperationException();
    }
}
