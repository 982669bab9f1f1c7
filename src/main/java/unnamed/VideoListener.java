package unnamed;

/**
 * Told of native ad video events.
 */
public interface VideoListener {
}
