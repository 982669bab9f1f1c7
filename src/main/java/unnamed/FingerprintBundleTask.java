/*
 * Builds a fingerprint Bundle from the current session and the saved settings and returns it
 * wrapped in a Fingerprint. call initializes ScionBridge, stops an active session, then takes
 * fingerprints from the session info or falls back to the saved ones. Each fingerprint kind goes
 * in only when its setting is not disabled, and a bundle with nothing in it is replaced by null.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.Callable;

public final class FingerprintBundleTask implements Callable {

    public FingerprintBundleTask(CacheProvider cacheProvider) {
    }

    @Override
    public final Object call() {
        ScionBridge.ensureInitialized();
        Session session = ScionBridge.getRuntime().getSettings().getSession();
        Bundle bundle = null;
        // Without a session, or when both the plain and vertical fingerprints are disabled,
        // nothing is built and the Fingerprint wraps null.
        if (session != null && (!ScionBridge.getRuntime().getSettings().isFingerprintDisabled() || !ScionBridge.getRuntime().getSettings().isVerticalFingerprintDisabled())) {
            if (session.isActive()) {
                session.stop();
            }
            SessionInfo sessionInfo = session.getInfo();
            String fingerprint;
            String versionFingerprint;
            String verticalFingerprint;
            // With session info its values are used, and the non-null ones are saved to settings
            // as the fallback for later runs; without it the saved values are used and there is no
            // version fingerprint.
            if (sessionInfo != null) {
                fingerprint = sessionInfo.getFingerprint();
                versionFingerprint = sessionInfo.getVersionFingerprint();
                verticalFingerprint = sessionInfo.getVerticalFingerprint();
                if (fingerprint != null) {
                    ScionBridge.getRuntime().getSettings().setFingerprint(fingerprint);
                }
                if (verticalFingerprint != null) {
                    ScionBridge.getRuntime().getSettings().setVerticalFingerprint(verticalFingerprint);
                }
            } else {
                fingerprint = ScionBridge.getRuntime().getSettings().getFingerprint();
                verticalFingerprint = ScionBridge.getRuntime().getSettings().getVerticalFingerprint();
                versionFingerprint = null;
            }
            Bundle fingerprints = new Bundle(1);
            if (!ScionBridge.getRuntime().getSettings().isVerticalFingerprintDisabled()) {
                // When the vertical kind is enabled, a missing or empty vertical fingerprint is
                // still reported, as "no_hash".
                if (verticalFingerprint == null || TextUtils.isEmpty(verticalFingerprint)) {
                    fingerprints.putString("v_fp_vertical", "no_hash");
                } else {
                    fingerprints.putString("v_fp_vertical", verticalFingerprint);
                }
            }
            if (!(fingerprint == null || ScionBridge.getRuntime().getSettings().isFingerprintDisabled())) {
                fingerprints.putString("fingerprint", fingerprint);
                // v_fp is added only when it differs: fingerprint "a" with version "a" gives just
                // "fingerprint", while a null version (the settings fallback) also differs, so
                // "v_fp" is stored with a null value.
                if (!fingerprint.equals(versionFingerprint)) {
                    fingerprints.putString("v_fp", versionFingerprint);
                }
            }
            // Callers get null rather than an empty Bundle when no key was added.
            if (!fingerprints.isEmpty()) {
                bundle = fingerprints;
            }
        }
        return new Fingerprint(bundle);
    }
}
