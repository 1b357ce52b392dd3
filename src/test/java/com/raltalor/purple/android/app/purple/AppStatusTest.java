/*
 * Checks the app's status handling against the fixture's server. A successful check applies the
 * server's settings. Without a network the app answers from its stored status, or reports a
 * changed locale or being offline. A forbidden app gets a blocking dialog on the splash screen,
 * and a required update gets one on the kiosk after a restart. clickDialog waits for a tagged
 * dialog, checks that it cannot be cancelled, and presses its positive button.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStatusTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void okAppliesTheConfigurationAndOfflineFallsBackToTheStoredStatus() throws Exception {
        // The server's properties switch feedback off, and the config read after initialization
        // must reflect that.
        fixture.write("app/purple.properties", "settings.feedback_enabled=false\n");
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        assertFalse(app.configProvider.get().isFeedbackEnabled());
        // The resources URL is built from the server's base URL plus "app/resources.zip".
        assertEquals(fixture.server.getBaseUrl() + "app/resources.zip", app.configProvider.get().getAppConfig().getResourcesUrl());

        final AppStatusManager status = app.statusManagerProvider.get();
        // With no active network the check cannot reach the server. It still answers OK, from the
        // status stored by the earlier successful check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(AppGuardResponseCode.OK, status.checkStatus().blockingFirst().getResponseCode());
        final Locale locale = Locale.getDefault();
        // A default locale that differs from the one the stored status was taken under gives
        // LOCALE_CHANGED. The finally block restores the locale so later tests run under the
        // original one.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(AppGuardResponseCode.LOCALE_CHANGED, status.checkStatus().blockingFirst().getResponseCode());
        } finally {
            Locale.setDefault(locale);
        }
        // Clearing the default shared preferences leaves nothing stored, so the offline check
        // falls back to OFFLINE.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        assertEquals(AppGuardResponseCode.OFFLINE, status.checkStatus().blockingFirst().getResponseCode());
    }

    @Test
    public void forbiddenAppShowsAccessDeniedWhoseOkClosesIt() throws Exception {
        fixture.write("app/purple.properties", "forbidden=true\n");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        clickDialog(splash, AccessDeniedDialog.TAG);
        // The dialog's OK button finishes the splash activity, which closes the app.
        AppFixture.await(splash::isFinishing);
    }

    @Test
    public void statusIsCheckedAgainOnRestartAndAnUpdateLeadsToTheStore() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent kioskIntent = AppFixture.nextStartedActivity();
        final ActivityController<PurpleKioskActivity> kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, kioskIntent).setup();
        // This consumes the kiosk's own home Intent, so the Intent read after the dialog click is
        // the one the update button starts.
        AppFixture.nextStartedActivity();

        // The new properties demand a minimum version of 2.0 and give an update URL. The restart
        // that follows must check the status again and pick these up.
        fixture.write("app/purple.properties", "minVersion=2.0\nupdateUrl=http://localhost/update\n");
        kiosk.pause().stop().restart().start().resume();
        clickDialog(kiosk.get(), ForceUpdateDialog.TAG);
        // The update button opens the update URL and finishes the kiosk behind it.
        assertEquals("http://localhost/update", AppFixture.nextStartedActivity().getDataString());
        assertTrue(kiosk.get().isFinishing());
    }

    /**
     * The dialog must not be cancelable, so back or an outside tap cannot skip it. The only way on
     * is its button.
     */
    private static void clickDialog(final FragmentActivity activity, final String tag) throws InterruptedException {
        AppFixture.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertFalse(dialog.isCancelable());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
