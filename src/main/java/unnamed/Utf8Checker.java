/*
 * Checks UTF-8 by running a fresh JDK decoder over the bytes and treating any decoding error as
 * invalid input.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Strict UTF-8 check: overlong forms, surrogates, code points above U+10FFFF and truncated
 * sequences are rejected.
 */
public final class Utf8Checker {
    public static boolean isValid(byte[] bytes) {
        return isValid(bytes, 0, bytes.length);
    }

    /** Checks bytes[from, toExclusive). */
    public static boolean isValid(byte[] bytes, int from, int toExclusive) {
        try {
            // A new decoder reports malformed input rather than replacing it, so a
            // CharacterCodingException marks the range invalid. wrap takes an offset and a length,
            // hence toExclusive minus from.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, from, toExclusive - from));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }
}
