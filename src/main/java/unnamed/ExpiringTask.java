package unnamed;

/**
 * Holds a task together with the time after which it counts as expired.
 */
public final class ExpiringTask<S extends Consumer<?>> {

	public final TimeSource clock;
	public final Promise<S> task;
	public final long deadline;

	/**
	 * Sets the deadline {@code max} after the current time of {@code clock}.
	 */
	public ExpiringTask(Promise<S> task, long max, TimeSource clock) {
		this.task = task;
		this.clock = clock;
		// The deadline is fixed at construction. For example, now 1000 and max 500 give a deadline
		// of 1500.
		this.deadline = clock.now() + max;
	}

	/**
	 * True once the deadline has passed.
	 */
	public final boolean isExpired() {
		// The comparison is strict, so at exactly the deadline the task is not yet expired.
		return clock.now() > this.deadline;
	}
}
