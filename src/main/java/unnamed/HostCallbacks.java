/*
 * A single-method contract for any object that exposes its callbacks object.
 */
package unnamed;

/** A host that hands out its callbacks object. */
public interface HostCallbacks {
    Object getCallbacks();
}
