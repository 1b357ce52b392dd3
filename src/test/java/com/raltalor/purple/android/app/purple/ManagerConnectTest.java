package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.purple.connect.manager.LoginFragment;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerPublicationsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.PurpleManagerConnectActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The manager connect screens against the stubs/ server's manager backend: a user of two accounts,
 * an issue with two versions and a workspace, and an issue with neither.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManagerConnectTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Before
    public void setUp() throws Exception {
        fixture.write("manager/users.properties", "ann@mail.example=secret\nann@mail.example.accounts=zeta,acme\n");
        fixture.write("manager/acme/account.properties", "name=acme media\n");
        fixture.write("manager/zeta/account.properties", "name=Zeta\n");
        fixture.write("manager/acme/weekly/publication.properties", "name=Weekly\n");
        fixture.write("manager/acme/weekly/w1/issue.properties", "name=Week 1\nactive=true\n");
        fixture.write("manager/acme/weekly/w1/versions/1/issue.properties", "date=2026-12-01\npublishedRelease=true\n");
        fixture.write("manager/acme/weekly/w1/versions/1/pages.pdf", "pages of version 1");
        fixture.write("manager/acme/weekly/w1/versions/2/issue.properties", "date=2026-12-08\n");
        fixture.write("manager/acme/weekly/w1/versions/2/pages.pdf", "pages of version 2");
        fixture.write("manager/acme/weekly/w1/workspace/draft/issue.properties", "date=2026-12-09\n");
        fixture.write("manager/acme/weekly/w1/workspace/draft/pages.pdf", "pages of the draft");
        fixture.write("manager/acme/weekly/w1/workspace/pages.pdf", "pages of the current version");
        fixture.write("manager/acme/weekly/w2/issue.properties", "name=Week 2\n");
    }

    @Test
    public void linkOpensTheLoginOrTheStoredSessionsPublicationsWhoseLogoutClearsIt() throws Exception {
        final PurpleApplication app = AppFixture.app();
        Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pkapp:action/openPurpleManagerConnect"))).setup();
        final Intent splash = AppFixture.nextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup();
        final Intent[] manager = new Intent[1];
        AppFixture.await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                manager[0] = PurpleManagerConnectActivity.class.getName().equals(next.getComponent().getClassName()) ? next : manager[0];
            }
            return manager[0] != null;
        });
        assertTrue(shown(Robolectric.buildActivity(PurpleManagerConnectActivity.class, manager[0]).setup()) instanceof LoginFragment);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("manager_session_id", "s1").putString("manager_email", "ann@mail.example").apply();
        final ActivityController<PurpleManagerConnectActivity> withSession = Robolectric.buildActivity(PurpleManagerConnectActivity.class, manager[0]).setup();
        assertTrue(shown(withSession) instanceof ManagerPublicationsFragment);
        assertTrue(shadowOf(withSession.get()).getOptionsMenu().findItem(R.id.action_logout).isVisible());
        withSession.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertFalse(preferences.contains("manager_session_id") || preferences.contains("manager_email"));
        assertTrue(withSession.get().isFinishing());
    }

    private static Fragment shown(final ActivityController<PurpleManagerConnectActivity> activity) throws InterruptedException {
        AppFixture.await(() -> activity.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
