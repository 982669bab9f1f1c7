package unnamed;

import android.content.Context;

/**
 * Each buildBundle() submits a new FingerprintBundleTask to the holder and returns its pending result.
 */
public final class CacheProvider implements Provider<Fingerprint> {
    public final ContextHolder holder;

    public CacheProvider(Context context, ContextHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Promise<Fingerprint> buildBundle() {
        return this.holder.submit(new FingerprintBundleTask(this));
    }
}
