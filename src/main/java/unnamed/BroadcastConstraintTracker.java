/*
 * A constraint tracker fed by broadcasts. startTracking registers the shared receiver with the
 * subclass's intent filter, each broadcast goes to onBroadcastReceive, and stopTracking
 * unregisters the receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** A tracker whose state changes arrive as broadcasts. */
public abstract class BroadcastConstraintTracker<T> extends ConstraintTracker<T> {
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored, so subclasses always get a non-null intent.
            if (intent != null) {
                onBroadcastReceive(intent);
            }
        }
    };

    public BroadcastConstraintTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    public abstract IntentFilter getIntentFilter();

    public abstract void onBroadcastReceive(Intent intent);

    @Override
    public void startTracking() {
        appContext.registerReceiver(receiver, getIntentFilter());
    }

    @Override
    public void stopTracking() {
        // Must follow a matching startTracking; unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        appContext.unregisterReceiver(receiver);
    }
}
