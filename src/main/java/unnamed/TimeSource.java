/*
 * Millisecond clock; SYSTEM reads System.currentTimeMillis, and any other implementation can take
 * its place.
 */
package unnamed;

/**
 * A clock in milliseconds.
 */
public interface TimeSource {
    TimeSource SYSTEM = System::currentTimeMillis;

    long now();
}
