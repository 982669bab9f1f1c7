/*
 * Wraps Notification.Builder so callers can build the same notification on any API level. The
 * nested Builder picks its constructor once; each setter forwards to the platform builder and
 * returns the wrapper for chaining, and build produces the Notification.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/**
 * Notification building on every API level: a Notification.Builder on the given channel where
 * channels exist.
 */
public class NotificationBuilders {
    public static class Builder {
        public final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Channels exist from Android O; on earlier releases the channel id is ignored.
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        /**
         * The int is the platform's DEFAULT_ flag mask, passed on unchanged.
         */
        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /**
         * Each call builds from the current settings, so the wrapper can be reused after a field
         * is changed.
         */
        public Notification build() {
            return builder.build();
        }
    }
}
