package unnamed;

import android.content.Context;

/**
 * Each get() submits a new FingerprintBundleTask to the holder and returns its pending result.
 */
public final class CacheProvider implements Provider<FingerprintBundle> {
    public final ContextHolder holder;

    public CacheProvider(Context context, ContextHolder localContext) {
        this.holder = localContext;
    }

    @Override
    public final AsyncResult<FingerprintBundle> get() {
        return this.holder.submit(new FingerprintBundleTask(this));
    }
}
