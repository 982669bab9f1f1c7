// Stand-in for the Tapjoy SDK's com.tapjoy.Tapjoy: connecting always succeeds, and it serves no offers.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {
    private static final String TAG = "Tapjoy";
    private static volatile boolean connected;

    /**
     * Ignores the key and the flags and always succeeds, while the Tapjoy SDK calls
     * onConnectFailure when connecting fails.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            if (listener != null) {
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.d(TAG, "debug " + enabled);
    }

    public static void setUserID(String userId) {
        Log.d(TAG, "user id " + userId);
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
