/*
 * Declares a single close operation for an overlay the caller can dismiss.
 */
package unnamed;

/**
 * An overlay that can be closed.
 */
public interface Overlay {
    void close();
}
