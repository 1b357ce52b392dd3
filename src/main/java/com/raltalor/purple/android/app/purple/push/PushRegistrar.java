/*
 * Turns push data into a system notification: a non-empty "message" is required, "title" falls
 * back to the app name, and "url" decides whether a tap opens the routing activity with that link
 * or the splash screen. On Android 8 and later the push channel is created before each
 * notification.
 */
package com.raltalor.purple.android.app.purple.push;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.RoutingActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.push.PushListener;

import java.util.Map;

/**
 * Shows the push messages as notifications. Tapping one opens the message's "url" (an action url
 * of the app, through the routing activity), or else the app.
 */
public class PushRegistrar implements PushListener {

    static final String CHANNEL_ID_PUSH = "CHANNEL_ID_PUSH";

    private final Application application;

    public PushRegistrar(final Application application) {
        this.application = application;
    }

    @Override
    public void onPushReceived(final Map<String, String> data) {
        final String message = data.get("message");
        // Data without a message text is dropped; the text is also the source of the notification
        // id.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
            // Creating a channel that already exists with these values does nothing, so repeating
            // it per message still leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID_PUSH,
                    application.getString(R.string.notification_channels_push_android), NotificationManager.IMPORTANCE_DEFAULT));
        }
        final String url = data.get("url");
        final Intent intent = TextUtils.isEmpty(url)
                ? new Intent(application, SplashActivity.class)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url), application, RoutingActivity.class);
        final String title = data.get("title");
        // The message's hash is both the pending intent's request code and the notification id, so
        // a later push with the same text replaces the earlier notification, and
        // FLAG_UPDATE_CURRENT refreshes a matching pending intent.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(application, CHANNEL_ID_PUSH)
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(TextUtils.isEmpty(title) ? application.getString(R.string.app_name) : title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(application, message.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManagerCompat.from(application).notify(message.hashCode(), builder.build());
    }
}
