/*
 * Wraps one final value and nests a sink interface that receives published holders of any type.
 */
package unnamed;

/**
 * Holds one result value.
 */
public class ResultHolder<T> {
    public final T value;

    public ResultHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /** Receives published results. */
    public interface ResultSink {
        void publish(ResultHolder<?> result);
    }
}
