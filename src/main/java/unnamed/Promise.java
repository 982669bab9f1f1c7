/*
 * A write-once result with ordered listeners. set or setException completes it once under the
 * monitor, and then the completing thread drains the queue outside the lock. addListener only
 * enqueues, and it drains only if the promise is already done and no drain is running. Because at
 * most one thread drains at a time, listeners are handed to their executors in the order they were
 * added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * A result that is set once, as a value or a failure. Listeners run in the order they were added.
 */
public class Promise<T> {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean done;
    /**
     * True while a thread is inside drain; it keeps a second thread from starting a drain and
     * running listeners out of order.
     */
    private boolean draining;
    private T result;
    private Throwable exception;

    public boolean set(T value) {
        return complete(value, null);
    }

    public boolean setException(Throwable error) {
        return complete(null, error);
    }

    private boolean complete(T value, Throwable error) {
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            result = value;
            exception = error;
            draining = true;
        }
        drain();
        return true;
    }

    /** Runs the queued listeners one by one; one thread drains at a time, so the order holds. */
    private void drain() {
        while (true) {
            Runnable next;
            synchronized (this) {
                if (listeners.isEmpty()) {
                    draining = false;
                    return;
                }
                next = listeners.remove(0);
            }
            // Runs without holding the monitor, so a listener may add listeners or read the
            // result; anything added meanwhile is picked up by this loop.
            next.run();
        }
    }

    public synchronized boolean isSuccessful() {
        return done && exception == null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Throwable getException() {
        return exception;
    }

    /** Runs the listener on the executor once this is done, at once if it already is. */
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            // The queued wrapper only hands the listener to its executor, so the listener runs
            // wherever that executor runs it.
            listeners.add(() -> executor.execute(listener));
            if (!done || draining) {
                return;
            }
            draining = true;
        }
        drain();
    }

    /** Applies fn to this promise when done; the result fails when fn throws. */
    public <R> Promise<R> continueWith(Executor executor, Function<Promise<T>, R> fn) {
        Promise<R> next = new Promise<>();
        addListener(() -> {
            try {
                // fn runs even when this promise failed, so it must check isSuccessful; a
                // RuntimeException it throws becomes next's failure.
                next.set(fn.apply(this));
            } catch (RuntimeException e) {
                next.setException(e);
            }
        }, executor);
        return next;
    }
}
