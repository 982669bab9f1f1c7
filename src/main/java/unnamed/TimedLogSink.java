/*
 * Turns start timestamps into elapsed durations and logs them through the clearcut logger.
 */
package unnamed;

public final class TimedLogSink implements TimedEventSink {
    public final ClearcutEventLogger logger;

    public TimedLogSink(ClearcutEventLogger logger) {
        this.logger = logger;
    }

    @Override
    public final void logEventTimed(int eventCode, long timestamp) {
        // The elapsed time is now minus the start; a start taken 250 ms ago logs a duration of
        // 250.
        logger.logDuration(eventCode, System.currentTimeMillis() - timestamp);
    }

    @Override
    public final void logEvent(int eventCode, long timestamp, String details) {
        logger.logWithDetails(eventCode, System.currentTimeMillis() - timestamp, details);
    }
}
