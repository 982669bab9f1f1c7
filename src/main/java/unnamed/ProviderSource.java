/*
 * Declares a plain synchronous supplier that returns an instance on each call.
 */
package unnamed;

/**
 * Supplies an instance on each call.
 */
public interface ProviderSource<T> {
    T get();
}
