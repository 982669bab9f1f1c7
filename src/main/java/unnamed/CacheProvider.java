package unnamed;

import android.content.Context;

/**
 * Each buildBundle() submits a new FingerprintBundleTask to the task runner and returns its pending result.
 */
public final class CacheProvider implements Provider<Fingerprint> {
    public final ContextHolder taskRunner;

    public CacheProvider(Context context, ContextHolder taskRunner) {
        this.taskRunner = taskRunner;
    }

    @Override
    public final Promise<Fingerprint> buildBundle() {
        return this.taskRunner.submit(new FingerprintBundleTask(this));
    }
}
