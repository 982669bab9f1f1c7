/*
 * Creates one RequestStateSetProvider when the class loads and returns that same instance on every
 * call.
 */
package unnamed;

/**
 * Holds the shared RequestStateSetProvider.
 */
public final class RequestStateSetProviderHolder {
    private static final RequestStateSetProvider INSTANCE = new RequestStateSetProvider();

    public static RequestStateSetProvider instance() {
        return INSTANCE;
    }
}
