package unnamed;

import java.util.concurrent.Executor;

/** Runs the trackers' state deliveries. */
public interface TaskExecutor extends Executor {
}
