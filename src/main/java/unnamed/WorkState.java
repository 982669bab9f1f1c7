/*
 * Work states; only SUCCEEDED, FAILED and CANCELLED count as finished.
 */
package unnamed;

public enum WorkState {
ENQUEUED,
RUNNING,
SUCCEEDED,
FAILED,
BLOCKED,
CANCELLED;

public boolean isFinished() {
return (this == SUCCEEDED || this == FAILED || this == CANCELLED);
}
}
