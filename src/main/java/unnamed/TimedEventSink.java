/*
 * Logs an event code with the time elapsed since startMillis, with an optional details string.
 */
package unnamed;

/**
 * Logs events with the time elapsed since a start.
 */
public interface TimedEventSink {
    void logEventTimed(int eventCode, long startMillis);

    void logEvent(int eventCode, long startMillis, String details);
}
