/*
 * Read-only access to a session's three fingerprint strings.
 */
package unnamed;

/**
 * A session's fingerprints.
 */
public interface SessionInfo {
    String getFingerprint();

    String getVersionFingerprint();

    String getVerticalFingerprint();
}
