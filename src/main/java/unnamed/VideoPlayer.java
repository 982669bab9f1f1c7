package unnamed;

/**
 * The video player of a native ad.
 */
public interface VideoPlayer {
}
