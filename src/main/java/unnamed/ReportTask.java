/*
 * A Runnable that gives its encoded report to the reporter's sink, so sending happens on whatever
 * thread runs it.
 */
package unnamed;

/**
 * Sends one encoded report through the reporter's sink.
 */
public final class ReportTask implements Runnable {
    public final SamplingReporter reporter;
    public final String encoded;

    public ReportTask(SamplingReporter reporter, String encoded) {
        this.reporter = reporter;
        this.encoded = encoded;
    }

    @Override
    public void run() {
        reporter.sink.send(encoded);
    }
}
