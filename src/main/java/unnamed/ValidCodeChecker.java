package unnamed;

/**
 * Accepts only codes with a known event type.
 */
public final class ValidCodeChecker implements v33 {
    public static final v33 INSTANCE = new ValidCodeChecker();

    // True when the number maps to a known event type.
    @Override
    public final boolean a(int code) {
        return EventProto.EventType.forNumber(code) != null;
    }
}
