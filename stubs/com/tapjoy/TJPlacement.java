// Stand-in for the Tapjoy SDK's com.tapjoy.TJPlacement: a request succeeds but never has content.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String placementName, TJPlacementListener listener) {
        this.listener = listener;
    }

    public void requestContent() {
        // Only onRequestSuccess fires, and onContentReady never follows, unlike a Tapjoy placement
        // that has content.
        new Handler(Looper.getMainLooper()).post(() -> listener.onRequestSuccess(this));
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void showContent() {
    }
}
