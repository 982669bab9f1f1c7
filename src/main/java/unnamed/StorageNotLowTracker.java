/*
 * Tracks storage through the OK and LOW broadcasts: the initial state comes from the last sticky
 * broadcast, and later states from onBroadcastReceive.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** True unless the device reports low storage. */
public class StorageNotLowTracker extends BroadcastConstraintTracker<Boolean> {

    public StorageNotLowTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Boolean getInitialState() {
        // A null receiver only reads the current sticky intent; if there is none yet, storage is
        // assumed not low.
        Intent intent = appContext.registerReceiver(null, getIntentFilter());
        return intent == null || Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction());
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        return filter;
    }

    @Override
    public void onBroadcastReceive(Intent intent) {
        // Any action other than STORAGE_OK, which from this filter means STORAGE_LOW, sets false.
        setState(Intent.ACTION_DEVICE_STORAGE_OK.equals(intent.getAction()));
    }
}
