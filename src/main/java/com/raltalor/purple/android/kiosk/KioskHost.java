package com.raltalor.purple.android.kiosk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.raltalor.purple.android.app.TransitionType;

import java.util.Map;

/**
 * The application that holds the kiosk and opens its contents in the reader.
 */
public interface KioskHost {

    KioskContext getKioskContext();

    /**
     * Opens the content in the reader if the app's access check lets it; otherwise access is
     * requested.
     */
    void openContent(Activity immediateHost, String contentId, Integer articleId, String anchorId, Bundle extras, TransitionType transitionType);

    /**
     * @return The versions of the app, its kiosk, presenters and tracking services, one "name:
     * version" a line.
     */
    static String describeVersions(final Application application, final KioskContext kioskContext,
                                   final Map<String, String> presenterVersions, final Map<String, String> trackingVersions) {
        final StringBuilder versions = new StringBuilder();
        try {
            versions.append(application.getPackageName()).append(": ")
                    .append(application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName).append('\n');
        } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
            versions.append(application.getPackageName()).append(": ?\n");
        }
        if (kioskContext != null) {
            appendVersions(versions, kioskContext.getVersionInfo());
        }
        appendVersions(versions, presenterVersions);
        appendVersions(versions, trackingVersions);
        return versions.toString();
    }

    static void appendVersions(final StringBuilder versions, final Map<String, String> entries) {
        for (final Map.Entry<String, String> entry : entries.entrySet()) {
            versions.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
    }
}
