/*
 * Service component over a registry whose isRetryable always returns false.
 */
package unnamed;

public final class NonRetryableWrapper extends ServiceComponent {

    public NonRetryableWrapper(ComponentRegistry delegate) {
        super(delegate);
    }

    @Override
    public final boolean isRetryable() {
        return false;
    }
}
