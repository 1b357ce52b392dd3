/*
 * Tests the kiosk as the app sees it, using KioskFixture. It checks that a single-issue app asks
 * about a new edition when the main screen opens, but only once on the same day; which menu items
 * the kiosk and its manager accept; and the module's name, version, licences and fragment class.
 * MainActivity is a bare activity that implements MainScreen; building it with Robolectric is what
 * starts the check.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.presenter.MainScreen;

import de.psdev.licensesdialog.model.Notice;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The kiosk module as the app sees it: its update check, menu filters and information.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskContextTest {

    /** The app's main screen. */
    public static class MainActivity extends AppCompatActivity implements MainScreen {
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            // AppCompatActivity requires an AppCompat theme, so the theme is set before
            // super.onCreate.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
        // Each test has one issue, "edition" of publication "single", at version 1.
        fixture.issue("single", "edition", "version=1\n");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void singleIssueAppChecksForANewEditionOnceADay() throws Exception {
        // Set before start(), which copies appType when it builds the kiosk.
        fixture.appType = AppType.SINGLE_ISSUE;
        fixture.start();
        fixture.awaitSync();
        final Issue edition = (Issue) KioskIssueLookup.findByIdentifier(fixture.catalog(), "edition");
        fixture.kiosk.getIssueManager().downloadIssue(edition);
        KioskFixture.await(() -> fixture.kiosk.getIssueManager().getIssueState(edition) == IssueState.CURRENT);
        // Version 2 is written only to the server data and no sync is triggered, so the kiosk
        // learns of it only through the check the activity starts.
        fixture.write("kiosk/single/edition/issue.properties", "name=edition\nversion=2\n");

        // Counts the sync ends so far, so that the wait below detects one more.
        final int synced = Collections.frequency(fixture.listenerCalls, "finished");
        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class).setup();
        KioskFixture.await(() -> Collections.frequency(fixture.listenerCalls, "finished") > synced);
        KioskFixture.await(() -> ShadowDialog.getLatestDialog() != null);
        final TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog shows the single-issue update message.
        assertEquals(fixture.app.getString(R.string.single_issue_update_message), message.getText().toString());

        // not again the same day
        final int syncs = Collections.frequency(fixture.listenerCalls, "started");
        Robolectric.buildActivity(MainActivity.class).setup();
        KioskFixture.await(() -> true);
        // Opening the main screen again the same day starts no sync.
        assertEquals(syncs, Collections.frequency(fixture.listenerCalls, "started"));
    }

    @Test
    public void menuIsFilteredByTheKioskAndTheModuleIsDescribed() throws Exception {
        // No awaitSync is needed here, because only registered filters and module information are
        // read.
        fixture.start();
        final List<MenuController.ItemFilter> filters = fixture.menuFilters;
        assertEquals(2, filters.size());
        final MenuController.ItemFilter kiosk = fixture.kiosk;
        final MenuController.ItemFilter manager = fixture.manager();
        // hidden: the channel feed and the category chooser (both off); kept: the catalogue
        assertTrue(kiosk.accepts(KioskFixture.menuItem("purple://kiosk/feed/open")));
        assertTrue(kiosk.accepts(KioskFixture.menuItem("purple://kiosk/category/chooser/open")));
        assertFalse(kiosk.accepts(KioskFixture.menuItem("purple://kiosk/open")));
        // the subscriptions stay while the entitlement login offers them (the filter reads the
        // stored catalogue, so it runs off the main thread)
        assertFalse(Single.fromCallable(() -> manager.accepts(KioskFixture.menuItem("purple://kiosk/subscriptions/open")))
                .subscribeOn(Schedulers.io()).blockingGet());

        assertEquals("PurpleKiosk", fixture.kiosk.getName());
        // The version info has the single entry Kiosk → "1.0 (1)".
        assertEquals(Collections.singletonMap("Kiosk", "1.0 (1)"), fixture.kiosk.getVersionInfo());
        final List<String> licences = fixture.kiosk.getLicenses().stream().map(Notice::getName).collect(Collectors.toList());
        // containsAll allows other notices besides these three.
        assertTrue(licences.containsAll(java.util.Arrays.asList("OkHttp", "Gson", "Kotlin")));
        assertEquals(PurpleKioskFragment.class, fixture.kiosk.getKioskFragmentClass());
        // No current activity, since this test builds none.
        assertNull(fixture.kiosk.getCurrentActivity());
    }
}
