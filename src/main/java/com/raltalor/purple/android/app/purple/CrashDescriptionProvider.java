/*
 * Builds the free-text description attached to crash reports and asks for crashes to be uploaded
 * without prompting. getDescription pulls configuration, version and developer-option data from
 * the application's component. It then appends storage figures from getStorageDescription and
 * every logged warning, one item per line. While getProvider() returns null nothing is collected
 * and the description is empty. An exception while collecting stops the listing where it happened
 * and appends the message and stack trace instead, so a partial report is still returned.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.logging.LoggedWarnings;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.utils.ActivityExtensionsKt;
import com.raltalor.purple.android.commons.utils.DownloadProgressFormatter;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskHost;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CrashDescriptionProvider extends net.hockeyapp.android.CrashManagerListener {
    private static final Logger LOG = LoggerFactory.getLogger(CrashDescriptionProvider.class);
    /**
     * Its component supplies every manager read in getDescription; it is fixed at construction.
     */
    private final PurpleApplication application;

    CrashDescriptionProvider(PurpleApplication purpleApplication) {
        this.application = purpleApplication;
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        // Always true, so pending crash reports are sent automatically instead of waiting for the
        // user to confirm.
        return true;
    }

    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        try {
            PurpleApplicationComponent provider = this.application.getProvider();
            // With no component nothing is appended, and the method returns the empty string.
            if (provider != null) {
                AppConfig appConfigurationManager = provider.getAppConfigurationManager();
                TrackingManager trackingManager = provider.getTrackingManager();
                PresenterManager presenterManager = provider.getPresenterManager();
                KioskContext kioskContext = provider.getKioskContext();
                // Each line has the form "Name: value" plus a newline. Enum values are written
                // with name(), so a null mode, type or orientation throws and ends up in the catch
                // below.
                sb.append("App-ID: ").append(appConfigurationManager.getAppId()).append('\n');
                sb.append("App-Mode: ").append(appConfigurationManager.getAppMode().name()).append('\n');
                sb.append("App-Type: ").append(appConfigurationManager.getAppType().name()).append('\n');
                sb.append("Server: ").append(appConfigurationManager.getServer()).append('\n');
                sb.append("Orientation: ").append(appConfigurationManager.getScreenOrientation().name()).append('\n');
                sb.append("Locale: ").append(Locale.getDefault().toString()).append('\n');
                sb.append('\n');
                sb.append("Versions: ").append('\n');
                // KioskHost combines the kiosk context with the presenter and tracking managers'
                // version info into the version lines.
                sb.append(KioskHost.describeVersions(this.application, kioskContext, presenterManager.getVersionInfo(), trackingManager.getVersionInfo())).append('\n');
                sb.append("Developer Options:").append('\n');
                // The boolean from isFinishActivitiesOptionEnabled is printed as true or false.
                sb.append("ALWAYS_FINISH_ACTIVITIES: ").append(ActivityExtensionsKt.isFinishActivitiesOptionEnabled(this.application)).append('\n');
                sb.append('\n');
                sb.append("Local storages:").append('\n');
                sb.append(getStorageDescription(this.application)).append('\n');
                sb.append("Logged warnings:").append('\n');
                // Each warning from LoggedWarnings.getAll() gets its own line, in the order that
                // collection yields them.
                for (String warning : LoggedWarnings.getAll()) {
                    sb.append(warning).append('\n');
                }
            }
        } catch (Exception e) {
            // Text appended before the failure stays in the builder, so the report keeps the
            // sections gathered so far, followed by this message and the full stack trace.
            sb.append("Error generating description: ").append(e.getMessage()).append('\n');
            StringWriter stringWriter = new StringWriter();
            e.printStackTrace(new PrintWriter(stringWriter));
            sb.append(stringWriter.toString());
        }
        return sb.toString();
    }

    /**
     * Produces a line for the internal files dir, then one for each available external files dir.
     * Each line has the form "path (free of total free)", with both sizes passed through
     * formatBytes.
     */
    private String getStorageDescription(Application application) {
        StringBuilder sb = new StringBuilder();
        try {
            File filesDir = application.getFilesDir();
            sb.append("filesDir: ").append(filesDir.toString()).append(" (").append(DownloadProgressFormatter.formatBytes(filesDir.getFreeSpace())).append(" of ").append(DownloadProgressFormatter.formatBytes(filesDir.getTotalSpace())).append(" free)").append('\n');
        } catch (Exception e) {
            // A failure here is logged and recorded in the text, and the external dirs are still
            // listed afterwards.
            LOG.warn("Error getting files dir: {}", e.getMessage(), e);
            sb.append("Error getting files dir: ").append(e.getMessage());
        }
        // getExternalFilesDirs itself is outside any try here, so an exception from it reaches the
        // catch in getDescription(). Null entries, returned for storage that is not available, are skipped.
        for (File file : application.getExternalFilesDirs(null)) {
            if (file != null) {
                try {
                    sb.append("externalFilesDir: ").append(file.toString()).append(" (").append(DownloadProgressFormatter.formatBytes(file.getFreeSpace())).append(" of ").append(DownloadProgressFormatter.formatBytes(file.getTotalSpace())).append(" free)").append('\n');
                } catch (Exception e2) {
                    LOG.warn("Error getting external files dirs: {}", e2.getMessage(), e2);
                    sb.append("Error getting external files dirs: ").append(e2.getMessage());
                }
            }
        }
        return sb.toString();
    }
}
