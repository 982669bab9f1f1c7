/*
 * Shares one device state among controllers. addListener and removeListener keep the listener set:
 * the first add reads the initial state and starts tracking, and the last removal stops tracking.
 * Subclasses push changes through setState, which updates the state under the lock and then posts
 * onConstraintChanged to each listener on the task executor.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks one device state while it has listeners. The first listener starts tracking and the
 * last one to leave stops it.
 */
public abstract class ConstraintTracker<T> {
    public final Context appContext;
    public final TaskExecutor taskExecutor;
    public final Set<ConstraintController<T>> listeners = new LinkedHashSet<>();
    public T currentState;

    public ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        // The application context is kept instead of the passed one, so the tracker does not hold
        // on to a shorter-lived context.
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public void addListener(ConstraintController<T> listener) {
        synchronized (listeners) {
            // A listener that is already present is ignored, so it is not sent the state again.
            if (!listeners.add(listener)) {
                return;
            }
            if (listeners.size() == 1) {
                currentState = getInitialState();
                startTracking();
            }
            // A new listener hears the current state at once, on the calling thread rather than
            // through the executor.
            listener.onConstraintChanged(currentState);
        }
    }

    public void removeListener(ConstraintController<T> listener) {
        synchronized (listeners) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    /** An equal state is not passed on; listeners hear of a change through the executor. */
    public void setState(T newState) {
        List<ConstraintController<T>> targets;
        synchronized (listeners) {
            if (currentState == newState || (currentState != null && currentState.equals(newState))) {
                return;
            }
            currentState = newState;
            // Listeners are copied under the lock and notified outside it, so dispatch does not
            // hold the lock.
            targets = new ArrayList<>(listeners);
        }
        for (ConstraintController<T> listener : targets) {
            taskExecutor.execute(() -> listener.onConstraintChanged(newState));
        }
    }

    public abstract T getInitialState();

    public abstract void startTracking();

    public abstract void stopTracking();
}
