/*
 * Turns incoming push messages into posted or cleared notifications and keeps the push token. On
 * API 26 and up, onCreate registers the two channels that onMessageReceived posts to. In
 * onMessageReceived, the "badge" and "clr" data fields decide between clearing every notification
 * and posting one. Before API 26, posting also wakes the screen with a timed wake lock, and when
 * news is off the tab badge in MainActivity is updated too. onNewToken stores the token in the
 * same "fcm" preferences that getSavedToken reads, then hands it to the user session.
 */
package com.solrito.turfwars;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.ErrorLogger;
import unnamed.NotificationBuilders;
import unnamed.UserSession;

public class FCMReceiver extends FirebaseMessagingService {
    /**
     * Created lazily on the first message handled below API 26 and reused by later messages to
     * this service instance.
     */
    public PowerManager.WakeLock wakeLock = null;

    public FCMReceiver() {

    }

    /**
     * Returns an empty string until onNewToken has stored a token.
     */
    static public String getSavedToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
        return preferences.getString("token", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from API 26, so older devices skip this and post
        // without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel defaultChannel = new NotificationChannel("twdefault", getString(R.string.fcm_notification_channel_default_name), NotificationManager.IMPORTANCE_DEFAULT);
            defaultChannel.setDescription(getString(R.string.fcm_notification_channel_default_desc));
            defaultChannel.enableLights(true);
            defaultChannel.setLightColor(Color.YELLOW);

            // Differs from the default channel only in its strings and its red light colour.
            NotificationChannel highChannel = new NotificationChannel("twhigh", getString(R.string.fcm_notification_channel_high_name), NotificationManager.IMPORTANCE_DEFAULT);
            highChannel.setDescription(getString(R.string.fcm_notification_channel_high_desc));
            highChannel.enableLights(true);
            highChannel.setLightColor(Color.RED);

            NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            if (notifManager != null) {
                notifManager.createNotificationChannel(defaultChannel);
                notifManager.createNotificationChannel(highChannel);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String messageText;

        messageText = "GOT MESSAGE! from " + message.getFrom() + ", data " + message.getData().toString();

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Without the manager nothing can be cancelled or posted, so the message is logged and
        // dropped.
        if (notificationManager == null) {
            ErrorLogger.getInstance().logException(new NullPointerException("No NotificationManager service present!"));
            return;
        }
        Map<String, String> data = message.getData();
        String badgeVal = data.get("badge");
        String clearVal = data.get("clr");

        // A missing "badge" field counts as zero, which sends the message down the clear-all path
        // below.
        int badge = 0;
        boolean doClear = false;

        // Integer.parseInt throws NumberFormatException on a non-numeric value, which ends this
        // method before anything is cleared or posted.
        if (badgeVal != null) {
            badge = Integer.parseInt(badgeVal);
        }

        if (clearVal != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case, so any other value
            // leaves doClear false.
            if (Boolean.parseBoolean(clearVal)) {
                doClear = true;
            }
        }

        String channelName = "twdefault";
        // When message.P() returns 4 the notification goes to the "twhigh" channel; any other
        // value keeps "twdefault".
        if (message.P() == 4) {
            channelName = "twhigh";
        }

        messageText = badge + " notifications, isclear?" + doClear;

        // Example: badge "0", or clr "true" with any badge, removes all of this app's
        // notifications; badge "3" with no clr posts a new one.
        if (doClear || badge == 0) {
            notificationManager.cancelAll();
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                //do manual wakelock stuff
                if (wakeLock == null) {
                    PowerManager powerManager = (PowerManager) TurfWarsApplication.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TurfWars:GCMRWakelock");
                    }
                }

                // The isHeld check stops a second message within the hold time from acquiring
                // again; the timed acquire releases the lock by itself after 3000 ms.
                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire(3000);
                }
            }

            //post a notification
            Intent intent = new Intent(this, MainActivity.class);
            // SINGLE_TOP reuses MainActivity when it is already on top; with request code 0 and
            // FLAG_UPDATE_CURRENT, every notification shares one PendingIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            String value = data.get("badge_action");
            // "badge_action" is the count shown on the notification itself, separate from "badge",
            // which drives the in-app tab badge; a missing value gives 0.
            int badgeAction = 0;
            if (value != null) {
                badgeAction = Integer.parseInt(value);
            }

            NotificationBuilders.Builder b = new NotificationBuilders.Builder(this, channelName);

            b.setContentTitle(data.get("title"));
            b.setContentText(data.get("alert"));
            b.setAutoCancel(true);
            b.setNumber(badgeAction);
            b.setDefaults(Notification.DEFAULT_LIGHTS);
            b.setContentIntent(pIntent);
            b.setContentIntent(pIntent);
            b.setOnlyAlertOnce(true);

            // Lollipop and later get the dedicated status-bar icon; older versions fall back to
            // the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                b.setSmallIcon(R.drawable.ic_stat_notifications);
            } else {
                b.setSmallIcon(R.drawable.ic_launcher);
            }

            android.app.Notification n = b.build();

            value = data.get("plkey");
            // plkey is the notification id, so a message with the same plkey replaces the earlier
            // notification; a missing value uses id 0.
            int plkey = 0;
            if (value != null) {
                plkey = Integer.parseInt(value);
            }

            notificationManager.notify(plkey, n);

            // The tab badge is updated only when news is off and an activity is started, since
            // MainActivity.getInstance is null after onStop.
            if (!TurfWarsApplication.getInstance().isNewsEnabled()) {
                MainActivity act = MainActivity.getInstance();
                if (act != null) {
                    value = data.get("ifa");
                    boolean ifa = false;
                    if (value != null) {
                        ifa = Boolean.parseBoolean(value);
                    }
                    // ifa only asks for vibration; updateBadge vibrates only if the activity is
                    // also active.
                    act.updateBadge(badge, ifa);
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        String tokenString;

        tokenString = "Refreshed token: " + token;

        Context context = getApplicationContext();

        // Stored before server registration so getSavedToken returns the newest token.
        SharedPreferences preferences = context.getSharedPreferences("fcm", Context.MODE_PRIVATE);
        tokenString = "FOUND TOKEN " + token;
        preferences.edit().putString("token", token).apply();

        UserSession.getInstance().registerPushToken(token);
    }
}
