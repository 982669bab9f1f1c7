package unnamed;

import com.google.protobuf.CodedInputStream;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Helpers for hashing, null checks, message merging and UTF-8 bytes.
 */
public final class ProtoUtil {
	public static final Charset UTF_8 = Charset.forName("UTF-8");
	public static final byte[] EMPTY_BYTES;

	static {
		//	results are discarded, only the calls are made
		Charset.forName("ISO-8859-1");
		EMPTY_BYTES = new byte[0];
		ByteBuffer.wrap(EMPTY_BYTES);
		CodedInputStream.newInstance(EMPTY_BYTES, 0, EMPTY_BYTES.length);
	}

	public static <T> T checkNotNull(T obj) {
		if (obj != null) {
			return obj;
		}
		throw new NullPointerException();
	}


	public static int hashBytes(byte[] bytes) {
		int length = bytes.length;
		// The hash is seeded with the array length. Example: {1, 2} gives (2*31+1)*31+2 = 1955.
		int hash = updateHash(length, bytes, 0, length);
		// 0 is never returned. An empty array hashes to its seed 0 and becomes 1.
		if (hash == 0) {
			return 1;
		}

		return hash;
	}

	public static int updateHash(int hash, byte[] b, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			// Java bytes are signed, so values above 127 add negatively. Overflow wraps silently.
			hash = hash * 31 + b[i];
		}
		return hash;
	}

	public static <T> T checkNotNullWithMessage(T obj, String message) {
		if (obj != null) {
			return obj;
		}
		throw new NullPointerException(message);
	}

	public static Object mergeMessages(Object message, Object other) {
		// Both arguments must be ProtoStream instances, or this throws ClassCastException.
		ProtoStreamHandle builder = ((ProtoStream) message).toBuilder();
		builder.merge((ProtoStream) other);
		return builder.buildPartial();
	}

	//	always false
	public static boolean hasNoLazyFields(ProtoStream message) {
		if (message instanceof LazyField) {
			LazyField lazyField = (LazyField) message;
		}
		return false;
	}

	/**
	 * Checks that the bytes are valid UTF-8
	 */
	public static boolean isValidUtf8(byte[] bytes) {
		return Utf8Checker.isValid(bytes);
	}

	/**
	 * Constructs a new String by decoding the specified array of bytes using the UTF-8 charset.
	 *
	 * @param bytes The bytes to be decoded into characters
	 * @return The resulting {@code String}
	 */
	public static String newStringUtf8(byte[] bytes) {
		return new String(bytes, UTF_8);
	}

	public static int hashBoolean(boolean value) {
		if (value) {
			// Same values as Boolean.hashCode().
			return 1231;
		}
		return 1237;
	}

	/**
	 * Returns the hash code value for this long value.
	 */
	public static int hashLong(long value) {
		// Same as Long.hashCode(): folds the high 32 bits into the low ones. Example: 1L << 32
		// hashes to 1.
		return (int) (value ^ (value >>> 32));
	}
}
