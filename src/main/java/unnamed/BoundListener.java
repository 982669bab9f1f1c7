package unnamed;

/**
 * A listener bound into a ListenerSet.
 */
public interface BoundListener {
}
