/*
 * Provides a deferred step that writes quality signals, a sequence number and a session id into a
 * Bundle. buildBundle returns an already-completed promise of a Consumer, which fills whatever
 * bundle it is later given. Config flags decide when signals are reported and collected: during
 * buildBundle in eager mode, otherwise when the Consumer runs, optionally under a class-wide lock.
 * Each collection reports the request info before reading the signal bundle.
 */
package unnamed;

import android.os.Bundle;

public final class QualitySignalsBundler implements Provider<Object> {
    /**
     * Static and shared by all instances, so locked collection is serialized across every bundler.
     */
    public static final Object LOCK = new Object();
    public final String sequenceNumber;
    public final String sessionId;
    public final SignalReporter signalReporter;
    public final SignalBundleSource signalBundleSource;
    public final AdRequestConfig adRequestConfig;
    public final SessionStatus sessionStatus;


    public QualitySignalsBundler(String sequenceNumber,
                                 String sessionId,
                                 SignalReporter signalReporter,
                                 SignalBundleSource signalBundleSource,
                                 AdRequestConfig adRequestConfig) {
        this.sequenceNumber = sequenceNumber;
        this.sessionId = sessionId;
        this.signalReporter = signalReporter;
        this.signalBundleSource = signalBundleSource;
        this.adRequestConfig = adRequestConfig;
        // The session status is read once at construction and used for every bundle this instance
        // fills.
        this.sessionStatus = ScionBridge.getInstance().getSessionStatus();
    }

    @Override
    public final Promise<Object> buildBundle() {
        final Bundle qualitySignals = new Bundle();

        // Eager mode reports and copies the signals now, so the Consumer reuses this snapshot.
        if (AdsConfigHolder.getInstance().get(ConfigKeys.EAGER_QUALITY_SIGNALS)) {
            signalReporter.report(adRequestConfig.requestInfo);
            qualitySignals.putAll(this.signalBundleSource.getBundle());
        }

        return FutureUtil.immediateFuture((Consumer<Bundle>) bundle -> {
            // The flag is read again here; if it turned on after buildBundle ran, the snapshot
            // placed in the bundle is empty.
            if (AdsConfigHolder.getInstance().get(ConfigKeys.EAGER_QUALITY_SIGNALS)) {
                bundle.putBundle("quality_signals", qualitySignals);
            } else {
                if (AdsConfigHolder.getInstance().get(ConfigKeys.LOCKED_QUALITY_SIGNALS)) {
                    synchronized (QualitySignalsBundler.LOCK) {
                        QualitySignalsBundler.this.signalReporter.report(adRequestConfig.requestInfo);
                        bundle.putBundle("quality_signals", QualitySignalsBundler.this.signalBundleSource.getBundle());
                    }
                } else {
                    signalReporter.report(adRequestConfig.requestInfo);
                    bundle.putBundle("quality_signals", QualitySignalsBundler.this.signalBundleSource.getBundle());
                }
            }
            bundle.putString("seq_num", QualitySignalsBundler.this.sequenceNumber);

            if (QualitySignalsBundler.this.sessionStatus.shouldOmitSessionId()) {
                // When omission is requested the key is still written, with an empty value.
                bundle.putString("session_id", "");
            } else {
                bundle.putString("session_id", QualitySignalsBundler.this.sessionId);
            }
        });
    }
}
