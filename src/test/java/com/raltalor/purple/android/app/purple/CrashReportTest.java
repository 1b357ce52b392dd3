/*
 * Builds the crash description from the running app and checks what it contains. It names the app,
 * its mode and type, the server, the orientation, the tracking version, an Android developer
 * setting, the files directory and any logged warnings. It also checks that crash reporting is not
 * hooked into uncaught exceptions under the test settings.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.app.AppLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashReportDescribesTheAppItsVersionsStoragesAndWarnings() {
        final PurpleApplication app = AppFixture.app();
        // the settings leave crash reporting off: HockeyApp does not take the uncaught exceptions
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof net.hockeyapp.android.ExceptionHandler);

        // A warning logged before the report is built must appear under "Logged warnings".
        AppLogger.Companion.log("Could not initialize storage path: test");
        final CrashDescriptionProvider report = new CrashDescriptionProvider(app);
        // Crashes must be set to upload without asking the user.
        assertTrue(report.shouldAutoUploadCrashes());
        final String description = report.getDescription();
        for (final String line : new String[]{"App-ID: purple\n", "App-Mode: PUBLISHER\n", "App-Type: KIOSK\n", "Server: local\n",
                "Orientation: ANY\n", "Tracking (Adjust): 4.11.4 (1)\n", "ALWAYS_FINISH_ACTIVITIES: false\n", "filesDir: ",
                "Logged warnings:\nCould not initialize storage path: test\n"}) {
            assertTrue(line + " in " + description, description.contains(line));
        }
        // The description must contain no "Error generating description" text, which would mean a
        // part of it failed.
        assertFalse(description, description.contains("Error generating description"));
    }
}
