/*
 * Drives the app under Robolectric from the splash screen to the kiosk catalogue, through a failed
 * status check whose retry recovers, through an initializer whose status check errors, and through
 * a deep link that reaches the kiosk. Activities do not start one another by themselves here. The
 * app records each started Intent, and the test takes the next one and builds that activity from
 * it. The AppFixture rule sets up the server data for each test, and the application object is
 * created when a test first asks for it.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusDialog;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusResult;
import com.raltalor.purple.android.content.manager.ContentPackageStore;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void appStartsIntoTheKioskHomeListingTheCatalogue() throws Exception {
        final PurpleApplication app = AppFixture.app();
        // setup() takes the splash screen through create, start and resume. Once initialization is
        // done it asks for the kiosk, and that request is read back on the next line.
        Robolectric.buildActivity(SplashActivity.class).setup();
        final Intent kiosk = AppFixture.nextStartedActivity();
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());

        // the content store and the three groups: the device id is a setting (local), the default
        // resources are unpacked (remote: the server offers none), the kiosk is loaded (modules)
        assertTrue(ContentPackageStore.getInstance(app).observeStoragePaths().blockingFirst().getStorage() != null);
        // The device id lives in two places, the identity manager and the kiosk's settings under
        // "device_id". Both must hold the same value.
        assertEquals(app.identityManagerProvider.get().getDeviceId(), app.kioskContext.getSettingsProvider().getValue("device_id"));
        assertTrue(new File(app.getFilesDir(), "resources/default/tracking.json").isFile());

        // the kiosk fragment opens the kiosk home: the catalogue screen, in the kiosk activity
        final ActivityController<PurpleKioskActivity> home = Robolectric.buildActivity(PurpleKioskActivity.class, kiosk).setup();
        // The kiosk asks for its home screen with an Intent aimed at itself. That Intent is handed
        // to the running activity between pause and resume, as Android delivers a new intent to an
        // activity already on top.
        home.pause().newIntent(AppFixture.nextStartedActivity()).resume();
        // The issue list is inflated after the home screen is opened, so the test waits for the
        // view before reading it.
        AppFixture.await(() -> home.get().findViewById(R.id.list_issues) != null);
        final RecyclerView issues = home.get().findViewById(R.id.list_issues);
        // Exactly one issue is expected in the catalogue, and its row shows "News: Monday".
        AppFixture.await(() -> issues.getChildCount() == 1);
        assertEquals("News: Monday", ((TextView) issues.getChildAt(0)).getText().toString());
    }

    @Test
    public void failedInitializationShowsTheStatusDialogWhoseRetryStartsTheApp() throws Exception {
        // the server does not know the app: the status check fails
        assertTrue(new File(fixture.data, "app/purple.properties").delete());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // awaitInitialization returns the error that ended initialization. The cast on the next
        // line fails the test if that error is not an AppGuardResponseException.
        final Throwable failure = AppFixture.awaitInitialization();
        assertEquals(AppGuardResponseCode.UNKNOWN, ((AppStatusInitializer.AppGuardResponseException) failure).getResponse().getResponseCode());
        // The status dialog is added after the failure, so the test waits for its fragment tag.
        AppFixture.await(() -> splash.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG) != null);

        // The properties file is written again, empty, before the click, so the retried status
        // check passes. A missing file fails the check, but an empty one is enough to continue.
        fixture.write("app/purple.properties", "");
        final DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry runs initialization again and, on success, continues to the kiosk as a normal
        // start would.
        assertEquals(PurpleKioskActivity.class.getName(), AppFixture.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusCheckThatFailsFailsItsInitializer() throws Exception {
        // A one-element array lets the anonymous callback hand its error back to the test method.
        final Throwable[] failure = new Throwable[1];
        // The manager's constructor arguments are nulls because only checkStatus is used, and the
        // override never touches them.
        new AppStatusInitializer(() -> new AppStatusManager(AppFixture.app(), null, null, null, null) {
            @Override
            public Observable<AppStatusResult> checkStatus() {
                return Observable.error(new IOException("no network"));
            }
        }).execute(new InitializationTask.InitializationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(final Throwable error) {
                failure[0] = error;
            }
        });
        // The IOException must reach onError as it is, not wrapped in another exception.
        AppFixture.await(() -> failure[0] instanceof IOException);
    }

    @Test
    public void linkIsRoutedThroughTheLauncherToTheKioskWhichHandlesIt() throws Exception {
        final PurpleApplication app = AppFixture.app();
        // The incoming link uses the "purple-" plus package-name scheme. The launcher activity
        // forwards it to the splash screen under the plain "purple" scheme, as the next assertions
        // check.
        Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("purple-" + app.getPackageName() + "://app/feedback/mail/open"))).setup();
        final Intent splash = AppFixture.nextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("purple://app/feedback/mail/open", splash.getDataString());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        final Intent kiosk = AppFixture.nextStartedActivity();
        // The link is carried unchanged from the splash Intent into the kiosk Intent.
        assertEquals("purple://app/feedback/mail/open", kiosk.getDataString());
        Robolectric.buildActivity(PurpleKioskActivity.class, kiosk).setup();
        final boolean[] mailed = new boolean[1];
        // Each poll drains every started Intent, because the kiosk may start others before the
        // mail one. The |= keeps a match once it has been seen in an earlier poll.
        AppFixture.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                mailed[0] |= Intent.ACTION_SENDTO.equals(next.getAction());
            }
            return mailed[0];
        });
    }
}
