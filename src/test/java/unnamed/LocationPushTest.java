/*
 * Drives the app under Robolectric against a GameServer started for each test, checking that
 * location fixes become server reports and that push messages and tokens are handled. Each test
 * first sets preferences and system-service shadows, then starts the server and the activity into
 * the inherited server and app fields, so that those settings are in place when the app starts.
 * Fixes and messages are then fed in, and AppTestSupport.waitFor polls until the server's recorded
 * lists or the UI change, because replies arrive off the test thread.
 */
package unnamed;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.solrito.turfwars.FCMReceiver;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.TurfWarsApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location reports and push messages. */
@RunWith(RobolectricTestRunner.class)
public class LocationPushTest extends AppTestSupport {
    /**
     * The accuracy is fixed at 12 m and the time is stamped with the current clock, so every fix
     * carries a current time.
     */
    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(12f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void aFixReachesTheServerDecryptedOnceThePermissionIsGranted() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The map tutorial stores 2 once it has been shown (MapTabTest checks this), so presetting
        // it keeps the tutorial from appearing during the test.
        PreferenceManager.getDefaultSharedPreferences(application).edit().putInt("map_tutorial_shown", 2).commit();
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the app starts so the tracker has a provider to register with once
        // permission arrives.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();

        // No permission yet: the start asked for it with request 9001.
        assertEquals(9001, shadowOf(app.get()).getLastRequestedPermission().requestCode);
        // Granting the permission on the shadow does not notify the activity, so the result
        // callback is invoked by hand with the same request code, as the system would do after the
        // dialog.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.get().onRequestPermissionsResult(9001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // simulateLocation hands the fix to whatever listener the tracker registered, and the
        // report goes out asynchronously, hence the wait.
        shadowOf(lm).simulateLocation(fix(51.5007292, -0.1246254));
        AppTestSupport.waitFor("the location report", () -> !server.locations.isEmpty());
        JSONObject report = server.locations.get(0);
        JSONObject loc = report.getJSONArray("locs").getJSONObject(0);
        // Coordinates are sent as strings with five decimals, so 51.5007292 is rounded to
        // "51.50073" and -0.1246254 to "-0.12463".
        assertEquals("51.50073", loc.getString("lat"));
        assertEquals("-0.12463", loc.getString("lon"));
        // Only the presence of these fields is checked, not their values.
        assertTrue(report.has("mock_enabled") && report.has("faking_apps"));

        // A second fix within ten seconds waits for the throttle, then goes out.
        LocationTracker tracker = TurfWarsApplication.getInstance().getLocationManager();
        // The tracker's buffer empties once the first report is answered, so the next fix starts
        // from an empty buffer and the size checks below are exact.
        AppTestSupport.waitFor("the first report's reply", () -> tracker.recentLocations.isEmpty());
        tracker.onLocationChanged(fix(51.51, -0.13));
        // The second fix is buffered rather than sent, so the server still has just one report.
        assertEquals(1, tracker.recentLocations.size());
        assertEquals(1, server.locations.size());
        // Advancing the main looper's clock by 10 s runs the delayed send without the test really
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        AppTestSupport.waitFor("the delayed report", () -> server.locations.size() == 2);
        // 51.51 is padded to five decimals as "51.51000".
        assertEquals("51.51000", server.locations.get(1).getJSONArray("locs").getJSONObject(0).getString("lat"));
    }

    /** Copies of the tracker's 30-minute run waiting on the main looper. */
    static int periodicRunsWaiting(LocationTracker tracker) {
        int n = 0;
        // Walks the main MessageQueue's private linked list (mMessages, then next) by reflection
        // and counts messages whose callback is the very periodicRunnable object, compared by
        // identity.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            n += m.getCallback() == tracker.periodicRunnable ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aRequestThatRegistersNothingIsMadeAgainLaterWithOnePeriodicRunWaiting() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(application).edit().putInt("map_tutorial_shown", 2).commit();
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();
        LocationTracker tracker = TurfWarsApplication.getInstance().getLocationManager();
        // Without the permission each periodic run asks for it again.
        tracker.periodicRunnable.run();
        tracker.periodicRunnable.run();
        assertEquals(1, periodicRunsWaiting(tracker));

        // A run in the background has no activity to ask through.
        app.pause().stop();
        // With the activity stopped, this run has no activity through which to ask for permission.
        tracker.periodicRunnable.run();
        // Back with only approximate location and no provider on, nothing can be registered.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        app.start().resume();
        // The network provider is turned on only after resuming, so the next run is the first that
        // can register a listener.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        tracker.periodicRunnable.run();
        Location fix = fix(51.5007292, -0.1246254);
        // The provider is set to match the only enabled provider.
        fix.setProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(lm).simulateLocation(fix);
        AppTestSupport.waitFor("the location report", () -> !server.locations.isEmpty());
    }

    @Test
    public void aFixBeforeLoginIsHeldAndSentAfterLogin() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        // startApp leaves the player unregistered, unlike startLoggedIn.
        app = AppTestSupport.startApp();
        LocationTracker tracker = TurfWarsApplication.getInstance().getLocationManager();
        // Before login, updateLocation only marks the fix as pending (sendPending) and sends
        // nothing.
        tracker.updateLocation(fix(40.7, -74.0));
        assertTrue(tracker.sendPending);
        assertTrue(server.locations.isEmpty());

        AppTestSupport.waitFor("the registration page", () -> app.get().getFragmentManager().findFragmentByTag("regscreen") != null);
        ((RegistrationFragment) app.get().getFragmentManager().findFragmentByTag("regscreen"))
                .processClientAction(new JSONObject("{\"type\":\"register\",\"data\":{\"name\":\"Walker\"}}"));
        AppTestSupport.waitFor("the held fix", () -> !server.locations.isEmpty());
        // The held fix 40.7 is sent after registration, formatted as "40.70000".
        assertEquals("40.70000", server.locations.get(0).getJSONArray("locs").getJSONObject(0).getString("lat"));
    }

    @Test
    public void aPushPostsANotificationOnItsChannelSetsTheBadgeAndAClearRemovesIt() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean("pref_rtnews", false).commit();
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();
        FCMReceiver receiver = Robolectric.buildService(FCMReceiver.class).create().get();
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app creates two notification channels, one of them twhigh.
        assertEquals(2, nm.getNotificationChannels().size());

        Map<String, String> data = new HashMap<>();
        data.put("badge", "3");
        data.put("title", "Turf attacked");
        data.put("alert", "Your turf is under attack");
        // plkey becomes the notification id, as the lookup of id 7 below shows.
        data.put("plkey", "7");
        receiver.onMessageReceived(new RemoteMessage("server", data, 4));
        Notification posted = shadowOf(nm).getNotification(7);
        assertEquals("twhigh", posted.getChannelId());
        assertEquals("Turf attacked", shadowOf(posted).getContentTitle().toString());
        // The badge value 3 from the message lands on tab index 1.
        AppTestSupport.waitFor("the news tab badge", () -> app.get().screenManager.tabViews[1].getBadgeValue() == 3);

        // A message whose badge is "0" removes every posted notification.
        receiver.onMessageReceived(new RemoteMessage("server", new HashMap<>(Map.of("badge", "0")), 0));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aNewTokenIsSavedAndRegisteredForALoggedInPlayer() throws Exception {
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();
        FCMReceiver receiver = Robolectric.buildService(FCMReceiver.class).create().get();
        // onNewToken both stores the token locally and sends it to the server for the logged-in
        // player.
        receiver.onNewToken("token-42");

        assertEquals("token-42", FCMReceiver.getSavedToken(RuntimeEnvironment.getApplication()));
        // The server records each registration as a map; the token is under the dtoken key.
        AppTestSupport.waitFor("the token registration", () -> server.pushTokens.stream()
                .anyMatch(t -> "token-42".equals(t.get("dtoken"))));
    }
}
