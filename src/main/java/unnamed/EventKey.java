/*
 * Value key of a timestamp, a label and a code; its equality and hash use only the timestamp and
 * the code.
 */
package unnamed;

public final class EventKey {
    public final long timestamp;

    public final String label;

    public final int code;

    public EventKey(long timestamp, String label, int code) {

        this.timestamp = timestamp;
        this.label = label;
        this.code = code;
    }

    @Override
    public final boolean equals(Object another) {
        if (another == null || !(another instanceof EventKey)) {
            return false;
        }

        EventKey otherEntry = (EventKey) another;
        // Two keys with the same timestamp and code are equal even when their labels differ.
        return otherEntry.timestamp == timestamp && otherEntry.code == code;
    }

    @Override
    public final int hashCode() {
        // Truncates the timestamp to an int; this stays consistent with equals because equal keys
        // share the same timestamp.
        return (int) timestamp;
    }
}
