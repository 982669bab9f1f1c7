package unnamed;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Tracks the last mark time; zero means never marked.
 */
public final class RefreshTimer {
    public long lastTimeMillis;

    public final TimeSource clock;

    public RefreshTimer(TimeSource clock) {
        Preconditions.checkNotNull(clock);
        this.clock = clock;
    }

    /**
     * Records the current clock reading as the mark.
     */
    public final void markTime() {
        lastTimeMillis = clock.now();
    }

    // Expired when never marked or at least maxDuration milliseconds have passed since the mark.
    public final boolean isExpired(long maxDuration) {
        return lastTimeMillis == 0L || (this.clock.now() - lastTimeMillis) >= maxDuration;
    }

    /**
     * Clearing the mark makes the timer expired again.
     */
    public final void reset() {
        lastTimeMillis = 0L;
    }
}
