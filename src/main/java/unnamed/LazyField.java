/*
 * Holds a protobuf value as a parsed ProtoStream, as serialized bytes, or both. The two volatile
 * fields are read without a lock, and code that fills them in uses double-checked locking on this.
 * getBytesValue serializes on demand and caches the result, replaceValue drops that cache, and
 * equals may install a default value so both sides can be compared as messages.
 */
package unnamed;

public class LazyField {
    static {
        // Loading the class calls ExtensionRegistry.getEmptyInstance once, before any instance
        // exists.
        ExtensionRegistry.getEmptyInstance();
    }

    public volatile ProtoStream value;
    public volatile Blob memoizedBytes;

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, which can find two fields equal even when
        // they hold different representations.
        return 1;
    }

    public final Blob getBytesValue() {
        if (this.memoizedBytes != null) {
            return this.memoizedBytes;
        }
        // The check is repeated under the lock so concurrent callers serialize only once; a null
        // value caches the empty Blob.
        synchronized (this) {
            if (this.memoizedBytes != null) {
                return this.memoizedBytes;
            }
            if (this.value == null) {
                this.memoizedBytes = Blob.EMPTY;
            } else {
                this.memoizedBytes = this.value.toByteString();
            }
            return this.memoizedBytes;
        }
    }

    public final ProtoStream ensureValue(ProtoStream defaultValue) {
        if (this.value == null) {
            synchronized (this) {
                if (this.value == null) {
                    this.value = defaultValue;
                    // The installed default counts as empty, so its cached bytes are set to
                    // Blob.EMPTY instead of being serialized.
                    this.memoizedBytes = Blob.EMPTY;
                }
            }
        }
        return this.value;
    }

    public final ProtoStream replaceValue(ProtoStream newValue) {
        ProtoStream oldValue = this.value;
        // Clearing the cache makes the next getBytesValue serialize newValue; the previous value
        // goes back to the caller.
        this.memoizedBytes = null;
        this.value = newValue;
        return oldValue;
    }

    public final int getSerializedSize() {
        // Cached bytes take priority over the value's own size; with neither set the size is 0.
        if (this.memoizedBytes != null) {
            return this.memoizedBytes.size();
        }
        if (this.value != null) {
            return this.value.size();
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LazyField)) {
            return false;
        }
        LazyField other = (LazyField) obj;
        ProtoStream value = this.value;
        ProtoStream otherValue = other.value;
        // With no parsed value on either side, the serialized forms are compared, each being the
        // empty Blob if nothing was cached.
        if (value == null && otherValue == null) {
            return getBytesValue().equals(other.getBytesValue());
        }
        if (value == null || otherValue == null) {
            // When only one side has a value, ensureValue installs that value's default instance
            // on the other side, changing that field, and the two messages are compared.
            if (value != null) {
                return value.equals(other.ensureValue(value.getDefaultInstanceForType()));
            }
            return ensureValue(otherValue.getDefaultInstanceForType()).equals(otherValue);
        } else if (value.equals(otherValue)) {
            return true;
        } else {
            return false;
        }
    }
}
