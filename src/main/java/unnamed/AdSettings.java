/*
 * Keeps ad settings in memory for reads across threads: a session, two disable flags and two
 * stored fingerprint strings. Each is read and written on its own, with no locking.
 */
package unnamed;

/**
 * Ad settings kept in memory: the fingerprint session and the stored fingerprints.
 */
public final class AdSettings {
    /**
     * Every field is volatile, so a write on one thread is seen by reads on others. Updates to
     * several fields are not applied together as one step.
     */
    public volatile Session session;
    public volatile boolean fingerprintDisabled;
    public volatile boolean verticalFingerprintDisabled;
    private volatile String fingerprint;
    private volatile String verticalFingerprint;

    public Session getSession() {
        return session;
    }

    public boolean isFingerprintDisabled() {
        return fingerprintDisabled;
    }

    public boolean isVerticalFingerprintDisabled() {
        return verticalFingerprintDisabled;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getVerticalFingerprint() {
        return verticalFingerprint;
    }

    public void setVerticalFingerprint(String verticalFingerprint) {
        this.verticalFingerprint = verticalFingerprint;
    }
}
