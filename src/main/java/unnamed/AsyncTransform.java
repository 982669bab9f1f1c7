/*
 * Maps an input to a pending result, so that asynchronous steps can be chained.
 */
package unnamed;

/**
 * Turns an input into a pending result.
 */
public interface AsyncTransform {
    Promise apply(Object input);
}
