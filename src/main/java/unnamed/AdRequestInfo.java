package unnamed;

/**
 * The data of one ad request.
 */
public final class AdRequestInfo {
}
