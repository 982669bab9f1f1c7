/*
 * Holds a ComponentRegistry and reports itself retryable; a subclass may override isRetryable to
 * return false.
 */
package unnamed;

/** A component backed by a registry; retryable unless a subclass says otherwise. */
public class ServiceComponent {
    public final ComponentRegistry delegate;

    public ServiceComponent(ComponentRegistry delegate) {
        this.delegate = delegate;
    }

    public boolean isRetryable() {
        return true;
    }
}
