/*
 * Shows download notifications only while the app is in the background. It listens to the content
 * manager for each package's state changes and progress, and to the event bus for foreground,
 * background and finish events. A package is tracked in activeDownloads from DOWNLOAD_QUEUED until
 * it becomes unavailable, cancelled, failed or complete. Going to the background creates a
 * notification builder for each tracked package, and coming to the foreground drops all builders
 * and cancels their notifications. Progress and state callbacks post a notification only when the
 * package has a builder, and each notification's id is the hash code of the package id.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppEnterBackgroundEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppEnterForegroundEvent;
import com.raltalor.purple.android.app.purple.tracking.events.lifecycle.AppFinishEvent;
import com.raltalor.purple.android.commons.utils.DownloadProgressFormatter;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadNotificationManager implements ContentManagerListener {

    private static final Logger logger = LoggerFactory.getLogger(DownloadNotificationManager.class);

    private final Context context;
    private final de.psdev.asyncotto.EventBus eventBus;
    private final ContentManager contentManager;
    private final NotificationManagerCompat notificationManager;
    /**
     * Packages that have been queued and have not yet ended. A package is added on DOWNLOAD_QUEUED
     * and removed on UNAVAILABLE, DOWNLOAD_CANCELLED, DOWNLOAD_FAILED or DOWNLOAD_COMPLETE, so a
     * pause only builds notifications for these packages.
     */
    private final List<ContentPackage> activeDownloads;
    /**
     * Maps a package id to its builder. Entries are added on pause or stop and all removed on
     * resume, so whether a key is present decides whether callbacks for that package touch the
     * notification at all.
     */
    private final Map<String, NotificationCompat.Builder> notificationBuilders;
    /**
     * A separate object carrying the bus subscriptions; it is registered in the constructor and
     * forwards each lifecycle event to the matching protected handler below.
     */
    private final LifecycleEventSubscriber lifecycleListener = new LifecycleEventSubscriber(this);

    public DownloadNotificationManager(final Context context, final de.psdev.asyncotto.EventBus eventBus, final ContentManager contentManager) {
        this.context = context;
        this.eventBus = eventBus;
        this.contentManager = contentManager;
        this.notificationManager = NotificationManagerCompat.from(context);
        this.activeDownloads = new ArrayList<>();
        this.notificationBuilders = new HashMap<>();
        this.eventBus.register(this.lifecycleListener);
        this.contentManager.addListener(this);

        // Android 8.0 and later require a channel before anything is posted. The id passed here
        // must match the one each builder is created with in createNotificationBuilder, and low
        // importance posts without sound. checkNotNull throws if the system service is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = com.google.common.base.Preconditions.checkNotNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID_DOWNLOADS", context.getString(R.string.notification_channels_downloads_android), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onDownloadProgress(final ContentPackage contentPackage, final int progress, final long speed, final long remainingTime) {
        String contentId = contentPackage.getId();
        NotificationCompat.Builder builder = this.notificationBuilders.get(contentId);
        if (builder != null) {
            builder.setContentText(this.context.getString(R.string.notification_download_download_speed_android, DownloadProgressFormatter.formatSpeed(speed)));
            // formatElapsedTime takes seconds, so a remaining time of 125 shows as 02:05; zero or
            // less clears the info text instead.
            if (remainingTime > 0) {
                builder.setContentInfo(this.context.getString(R.string.notification_download_remaining_time_android, DateUtils.formatElapsedTime(remainingTime)));
            } else {
                builder.setContentInfo("");
            }
            builder.setProgress(100, DownloadProgressFormatter.calculateProgress(progress, true), false);
            this.notificationManager.notify(contentId.hashCode(), builder.build());
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onPostProcessingProgress(final ContentPackage contentPackage, final int progress, final long speed, final long remainingTime) {
        String contentId = contentPackage.getId();
        NotificationCompat.Builder builder = this.notificationBuilders.get(contentId);
        if (builder != null) {
            long when = System.currentTimeMillis();
            // update the notification at most once per second
            if (when - builder.getWhenIfShowing() > DateUtils.SECOND_IN_MILLIS) {
                builder.setContentText(this.context.getString(R.string.notification_download_post_processing_speed_android, DownloadProgressFormatter.formatSpeed(speed)));
                if (remainingTime > 0) {
                    builder.setContentInfo(this.context.getString(R.string.notification_download_remaining_time_android, DateUtils.formatElapsedTime(remainingTime)));
                } else {
                    builder.setContentInfo("");
                }
                builder.setProgress(100, DownloadProgressFormatter.calculateProgress(progress, false), false);
                builder.setWhen(when);
                this.notificationManager.notify(contentId.hashCode(), builder.build());
            }
        }
    }

    @Override
    public void onContentPackageStateChanged(final ContentPackage contentPackage, final ContentPackageState previousState, final ContentPackageState newState, final Object extra) {
        String contentId = contentPackage.getId();
        int notificationId = contentId.hashCode();
        switch (newState) {
            case UNAVAILABLE:
                // Only removes the package from tracking; no notification is cancelled for this
                // state.
                activeDownloads.remove(contentPackage);
                break;

            case DOWNLOAD_QUEUED:
                // Nothing is posted on queueing; the package gets a builder only at the next move
                // to the background.
                this.activeDownloads.add(contentPackage);
                break;

            case DOWNLOAD_IN_PROGRESS: {
                NotificationCompat.Builder builder = this.notificationBuilders.get(contentId);
                if (builder != null) {
                    builder.setContentText(this.context.getString(R.string.notification_download_running_text_android));
                    // The bar restarts at the value the formatter gives for 0 in the download
                    // phase.
                    builder.setProgress(100, DownloadProgressFormatter.calculateProgress(0, true), false);
                    this.notificationManager.notify(notificationId, builder.build());
                }
            }
            break;
            // Switches the text to post-processing and clears any remaining-time info left over
            // from the download phase.
            case DOWNLOAD_POST_PROCESSING: {
                NotificationCompat.Builder builder = this.notificationBuilders.get(contentId);
                if (builder != null) {
                    builder.setContentText(this.context.getString(R.string.notification_download_post_processing_android));
                    builder.setProgress(100, DownloadProgressFormatter.calculateProgress(0, false), false);
                    builder.setContentInfo("");
                    this.notificationManager.notify(notificationId, builder.build());
                }
            }
            break;

            case DOWNLOAD_CANCELLED:
                activeDownloads.remove(contentPackage);
                // Only the visible notification is removed; the builder stays in the map until the
                // next resume.
                this.notificationManager.cancel(notificationId);
                break;
            case DOWNLOAD_FAILED: {
                NotificationCompat.Builder builder = this.notificationBuilders.get(contentId);
                if (builder != null) {
                    builder.setContentText(this.context.getString(R.string.notification_download_failed_short_android));
                    builder.setProgress(0, 0, false);
                    builder.setOnlyAlertOnce(false);
                    builder.setOngoing(false);
                    builder.setContentInfo("");

                    // Cancelling before posting makes the final notification show as a new one,
                    // and setOnlyAlertOnce(false) lets it alert even though earlier progress
                    // updates were silent.
                    this.notificationManager.cancel(notificationId);
                    this.notificationManager.notify(notificationId, builder.build());
                }
                activeDownloads.remove(contentPackage);
            }
            break;

            case DOWNLOAD_COMPLETE: {
                NotificationCompat.Builder builder = this.notificationBuilders.get(contentId);
                if (builder != null) {
                    builder.setContentText(this.context.getString(R.string.notification_download_complete_text_android));
                    builder.setProgress(0, 0, false);
                    builder.setOnlyAlertOnce(false);
                    builder.setContentInfo("");
                    builder.setOngoing(false);
                    Bundle extras = new Bundle();
                    extras.putString("EXTRA_CONTENT_ID", contentId);
                    // The suffix from SlashKeys becomes the issue segment of a deep link of the
                    // form purple-<package name>://kiosk/issue/<issue>/open, so the scheme differs
                    // for each installed package name.
                    String issueId = SlashKeys.getSuffixAfterSlash(contentId);
                    Uri uri = Uri
                            .parse(String.format("purple-%s://kiosk/issue/%s/open", context.getPackageName(), issueId))
                            .buildUpon().build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Using the notification id as the request code gives each package its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it when the same package
                    // completes again.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);
                    this.notificationManager.cancel(notificationId);
                    this.notificationManager.notify(notificationId, builder.build());
                }
                activeDownloads.remove(contentPackage);
            }
            break;
        }
    }

    private static final class LifecycleEventSubscriber {
        private final DownloadNotificationManager owner;

        private LifecycleEventSubscriber(final DownloadNotificationManager owner) {
            this.owner = owner;
        }

        @com.squareup.otto.Subscribe
        public void onAppResumed(final AppEnterForegroundEvent event) {
            owner.onAppResumed(event);
        }

        @com.squareup.otto.Subscribe
        public void onAppPaused(final AppEnterBackgroundEvent event) {
            owner.onAppPaused(event);
        }

        @com.squareup.otto.Subscribe
        public void onAppStopped(final AppFinishEvent event) {
            owner.onAppStopped(event);
        }
    }

    /**
     * Executed when app is brought to the foreground
     *
     * @param event the resumed event
     * @see AppEnterForegroundEvent
     */
    protected void onAppResumed(final AppEnterForegroundEvent event) {
        logger.debug("onAppResumed[event={}]", event);
        updateNotifications(true);
    }

    /**
     * Executed when app is paused
     *
     * @param event the paused event
     * @see AppEnterBackgroundEvent
     */
    protected void onAppPaused(final AppEnterBackgroundEvent event) {
        logger.debug("onAppPaused[event={}]", event);
        updateNotifications(false);
    }

    /**
     * Executed when app is stopped
     *
     * @param event the stopped event
     * @see AppFinishEvent
     */
    protected void onAppStopped(final AppFinishEvent event) {
        logger.debug("onAppStopped[event={}]", event);
        updateNotifications(false);
    }

    /**
     * Synchronized on the manager, so a resume and a pause cannot interleave their changes to the
     * map. Both loops iterate over a copy, which lets the original map be changed inside the loop
     * without a ConcurrentModificationException.
     */
    private synchronized void updateNotifications(final boolean inFront) {
        if (inFront) {
            // in the foreground no download notifications are shown
            for (String packageId : new HashSet<>(this.notificationBuilders.keySet())) {
                this.notificationBuilders.remove(packageId);
                this.notificationManager.cancel(packageId.hashCode());
            }
        } else {
            // Builders are only created here and nothing is posted; each notification first
            // appears with the next progress or state callback for its package. A repeated pause
            // or stop replaces any existing builder under the same id.
            for (final ContentPackage contentPackage : new ArrayList<>(this.activeDownloads)) {
                createNotificationBuilder(contentPackage);
            }
        }
    }

    /**
     * Builds the notification builder for one package and stores it under the package id. Tapping
     * the notification opens the kiosk activity, with the id's hash code as request code so each
     * package keeps a separate PendingIntent.
     */
    private void createNotificationBuilder(final ContentPackage contentPackage) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "CHANNEL_ID_DOWNLOADS");
        builder.setContentTitle(contentPackage.getDisplayName());
        builder.setOnlyAlertOnce(true);
        // API 21 and later use the dedicated download status icon; older versions fall back to the
        // app icon.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_stat_file_cloud_download);
        } else {
            builder.setSmallIcon(this.context.getApplicationInfo().icon);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                this.context.getApplicationInfo().icon));
        // Auto-cancel removes the notification when it is tapped, and ongoing stops it from being
        // swiped away until the failed or complete state clears that flag.
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        String contentId = contentPackage.getId();
        // Creates an Intent for the Activity
        Intent notifyIntent = PurpleKioskActivity.createIntent(this.context);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this.context,
                        contentId.hashCode(),
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(notifyPendingIntent);
        this.notificationBuilders.put(contentId, builder);
    }
}
