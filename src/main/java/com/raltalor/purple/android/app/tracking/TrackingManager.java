package com.raltalor.purple.android.app.tracking;

import android.content.Intent;
import android.net.Uri;

import java.util.Collection;
import java.util.Map;

import de.psdev.licensesdialog.model.Notice;

/**
 * Hands the app's events to its tracking services.
 */
public interface TrackingManager {

    /**
     * Tracks an event: a {@link TrackingEvent}, or any event object of the app, tracked under its
     * class name.
     */
    void track(Object event);

    /**
     * Tracks a link the app was opened with.
     */
    void track(Uri uri);

    /**
     * Sets a flag about the user, such as being signed in.
     */
    void setFlag(String name, boolean value);

    /**
     * Sets an attribute of the user or the installation, such as the device id.
     */
    void setAttribute(String name, String value);

    /**
     * Hands the referrer of the installation to the services.
     */
    void handleReferrerIntent(Intent intent);

    /**
     * @return The versions of the tracking services, by display name.
     */
    Map<String, String> getVersionInfo();

    /**
     * @return The licences of the tracking services.
     */
    Collection<Notice> getLicenses();
}
