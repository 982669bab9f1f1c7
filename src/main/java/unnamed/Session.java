/*
 * Handle to a running fingerprint session: check it, stop it, read its fingerprints.
 */
package unnamed;

/**
 * A fingerprint session.
 */
public interface Session {
    boolean isActive();

    void stop();

    SessionInfo getInfo();
}
