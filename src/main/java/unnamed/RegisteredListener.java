package unnamed;

/** A listener kept in the ListenerRegistry. */
public interface RegisteredListener {
}
