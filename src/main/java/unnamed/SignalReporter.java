/*
 * Callback that takes one AdRequestInfo and reports its signals.
 */
package unnamed;

/**
 * Reports the signals of a request.
 */
public interface SignalReporter {
    void report(AdRequestInfo request);
}
