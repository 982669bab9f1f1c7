/*
 * A single flag that tells request builders whether to leave out the session id.
 */
package unnamed;

/**
 * Whether the session id is left out of requests.
 */
public interface SessionStatus {
    boolean shouldOmitSessionId();
}
