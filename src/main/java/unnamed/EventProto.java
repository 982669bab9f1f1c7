/*
 * Holds the event-type enum whose numbers forNumber looks up.
 */
package unnamed;

/** Event proto whose EventType numbers ValidCodeChecker accepts. */
public final class EventProto {
    /** No event type is named anywhere in this code, so the set is empty. */
    public enum EventType {
        ;

        private final int number;

        EventType(int number) {
            this.number = number;
        }

        /** Returns the type with this number, or null for an unknown number. */
        public static EventType forNumber(int number) {
            // Linear scan over values(). With no constants declared, the loop never runs and every
            // number returns null.
            for (EventType type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            return null;
        }
    }
}
