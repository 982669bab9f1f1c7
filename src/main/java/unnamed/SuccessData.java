package unnamed;

/**
 * The payload of a successful request.
 */
public final class SuccessData {
}
