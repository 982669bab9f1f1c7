/*
 * Declares one method returning a Promise that later holds the value.
 */
package unnamed;

/**
 * Asynchronous source of a value, usually a bundle filler.
 */
public interface Provider<T> {
    Promise<T> buildBundle();
}
