package unnamed;

import com.google.protobuf.Internal;

/**
 * Accepts only codes with a known event type.
 */
public final class ValidCodeChecker implements Internal.EnumVerifier {
    public static final Internal.EnumVerifier INSTANCE = new ValidCodeChecker();

    // True when the number maps to a known event type.
    @Override
    public final boolean isInRange(int code) {
        return EventProto.EventType.forNumber(code) != null;
    }
}
