/*
 * Logs a Firebase Analytics login event carrying the player's enid and skips runs on an emulator.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solrito.turfwars.TurfWarsApplication;

/**
 * Analytics events of the login flow; nothing is sent from an emulator.
 */
public class EventTracker {
    public void trackLogin(Activity activity, long playerEnid) {
        if (TurfWarsApplication.isEmulator()) {
            return;
        }
        Bundle params = new Bundle();
        // The event's only parameter, stored as a long under player_enid.
        params.putLong("player_enid", playerEnid);
        FirebaseAnalytics.getInstance(activity).logEvent("login", params);
    }
}
