/*
 * Getters only. They cover request counts (successes, failures, timeouts, retries), response-time
 * minimum, maximum, average, median and percentiles from 50 to 99.9, and content-length totals and
 * extremes. They also cover requests-per-second rates, bytes sent and received, concurrent users,
 * start, end and request timestamps, and name, method and label strings.
 */
package unnamed;

/**
 * Read-only view of a set of statistics.
 */
public interface StatsSnapshot
{

    long getTotalRequests();

    long getMaxResponseTime();

    long getMinResponseTime();

    String getName();

    long getNumFailures();

    long getAvgContentLength();

    long getAvgResponseTime();

    long getMedianResponseTime();

    long getPercentile95();

    long getPercentile99();

    long getLastRequestTimestamp();

    long getMaxRequestsPerSecond();

    long getStartTime();

    long getEndTime();

    long getTotalResponseTime();

    long getTotalContentLength();

    long getMaxContentLength();

    long getMinContentLength();

    long getNumSuccesses();

    long getNumTimeouts();

    long getNumRetries();

    String getMethod();

    long getPercentile50();

    long getPercentile75();

    String getLabel();

    long getPercentile90();

    long getPercentile999();

    long getCurrentRequestsPerSecond();

    long getMinRequestsPerSecond();

    long getAvgRequestsPerSecond();

    long getFirstRequestTimestamp();

    long getBytesSent();

    long getBytesReceived();

    long getConcurrentUsers();

    long getElapsedTime();
}
