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
    private T result;
    private Throwable exception;

    public boolean set(T value) {
        return complete(value, null);
    }

    public boolean setException(Throwable error) {
        return complete(null, error);
    }

    private boolean complete(T value, Throwable error) {
        List<Runnable> pending;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            result = value;
            exception = error;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : pending) {
            listener.run();
        }
        return true;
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
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(task);
                return;
            }
        }
        task.run();
    }

    /** Applies fn to this promise when done; the result fails when fn throws. */
    public <R> Promise<R> continueWith(Executor executor, Function<Promise<T>, R> fn) {
        Promise<R> next = new Promise<>();
        addListener(() -> {
            try {
                next.set(fn.apply(this));
            } catch (RuntimeException e) {
                next.setException(e);
            }
        }, executor);
        return next;
    }
}
