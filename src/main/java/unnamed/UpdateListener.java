/*
 * A single callback with no arguments, called when an update happens.
 */
package unnamed;

/**
 * Told of an update.
 */
public interface UpdateListener {
    void onUpdate();
}
