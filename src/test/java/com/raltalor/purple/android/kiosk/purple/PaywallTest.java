/*
 * Checks the paywall around paid issues. Host is installed as the Robolectric application and
 * records each content id the kiosk really opens. setUp declares a free and a paid issue and a
 * user whose entitlement covers the paid one, starts the kiosk and hands its context to Host. The
 * test downloads issues, asks the access checker, sends action URLs and reads started activities
 * from the Robolectric shadow. A denial shows up as an activity whose extras name
 * AccessDeniedScreen and the issue id; an allowed open shows up in Host.opened.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskHost;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A paid issue that is not bought or entitled is not opened; access is requested instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PaywallTest.Host.class)
public class PaywallTest {

    /** The app as the kiosk's host: the contents it opens, after its access check. */
    public static class Host extends Application implements KioskHost {
        /**
         * Content ids in the order openContent receives them; an id is added only when the kiosk
         * decides to open it.
         */
        final List<String> opened = new ArrayList<>();
        /**
         * Set in setUp from fixture.start, and null before that.
         */
        KioskContext kiosk;

        @Override
        public KioskContext getKioskContext() {
            return kiosk;
        }

        @Override
        public void openContent(final Activity host, final String contentId, final Integer articleId, final String anchorId,
                                final Bundle extras, final TransitionType transitionType) {
            // Only the content id is kept; the article, anchor, extras and transition are ignored.
            opened.add(contentId);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;
    private Host host;

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
        // The entitlement covers news/paid, the same content id that the access checks and opens
        // below use for the paid issue.
        fixture.write("users.properties", "alice=secret\nalice.entitlements=news/paid\n");
        fixture.issue("news", "free", "");
        fixture.issue("news", "paid", "paid=true\nproductId=com.example.paid\n");
        // The cast works because @Config makes Host the test's application.
        host = (Host) RuntimeEnvironment.getApplication();
        host.kiosk = fixture.start();
        fixture.awaitSync();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private void download(final String id) throws InterruptedException {
        // The lookup result is cast to Issue because the issue manager's calls take an Issue.
        final Issue issue = (Issue) KioskIssueLookup.findByIdentifier(fixture.catalog(), id);
        fixture.kiosk.getIssueManager().downloadIssue(issue);
        // A download counts as done once the issue's state reaches CURRENT.
        KioskFixture.await(() -> fixture.kiosk.getIssueManager().getIssueState(issue) == IssueState.CURRENT);
    }

    /** The app's access check, answered on the main thread. */
    private boolean accessible(final String contentId) throws InterruptedException {
        final TestObserver<Boolean> check = fixture.accessChecker.canHandleUrl(contentId).test();
        KioskFixture.await(check::isTerminated);
        // This reads the first emitted value; a check that ended without one would make get(0)
        // throw.
        return check.values().get(0);
    }

    private Intent nextScreen() throws InterruptedException {
        KioskFixture.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // The get call removes the activity it returns, so the next call to nextScreen waits for a
        // newer one.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void paidIssueIsDeniedUntilEntitled() throws Exception {
        download("free");
        // Both issues are on the device, so a denial can come only from access and not from a
        // missing download.
        download("paid");

        assertTrue(accessible("news/free"));
        // Content ids take the form publication/issue.
        assertFalse(accessible("news/paid"));

        fixture.actionUrlManager.handleActionUrl("purple://kiosk/issue/paid/open");
        final Intent denied = nextScreen();
        assertEquals(AccessDeniedScreen.class.getName(), denied.getStringExtra(KioskBaseFragment.EXTRA_TARGET_FRAGMENT_CLASSNAME));
        // The denied screen receives the issue id in its fragment arguments.
        assertEquals("paid", denied.getBundleExtra(KioskBaseFragment.EXTRA_TARGET_FRAGMENT_ARGS).getString(AccessDeniedScreen.ARG_ISSUE_ID));
        fixture.actionUrlManager.handleActionUrl("purple://kiosk/issue/free/open");
        KioskFixture.await(() -> host.opened.contains("news/free"));
        // The paid issue never reached openContent, so the denial happened before the open.
        assertFalse(host.opened.contains("news/paid"));

        // the reader's own request for access leads to the same screen
        fixture.accessChecker.notifyEvent("news/paid");
        assertEquals(AccessDeniedScreen.class.getName(), nextScreen().getStringExtra(KioskBaseFragment.EXTRA_TARGET_FRAGMENT_CLASSNAME));

        // blockingFirst waits for the login, so the entitlement is in place before the next check.
        fixture.kiosk.entitlementManager.loginWithPassword("alice", "secret").blockingFirst();
        assertTrue(accessible("news/paid"));
        fixture.actionUrlManager.handleActionUrl("purple://kiosk/issue/paid/open");
        // After login, the same action URL opens the paid issue.
        KioskFixture.await(() -> host.opened.contains("news/paid"));
    }
}
