/*
 * Checks how the kiosk builds its catalogue, using a KioskFixture rooted in a temporary folder for
 * each test. Each test declares issues, and sometimes a category file or config, before start;
 * awaitSync or await then blocks until the asynchronous work reports back. The tests read the
 * listener calls recorded in fixture.listenerCalls, in order, to tell a sync from a load out of
 * the store. They then inspect the catalogue through KioskIssueLookup or the manager's find
 * methods.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The kiosk's catalogue: synced from the kiosk service, stored, and loaded from the store first.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskLoadTest {

    /**
     * Each test gets its own empty folder, and the fixture uses it as its root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so each fixture is stopped before the next
        // one starts.
        fixture.stop();
    }

    @Test
    public void kioskIsSyncedStoredAndLoadedFromTheStoreFirst() throws Exception {
        // The two dates differ so that i2 is the latest issue, which is what the second start
        // checks.
        fixture.issue("news", "i1", "pubDate=2020-01-01\n");
        fixture.issue("news", "i2", "pubDate=2020-02-01\n");
        fixture.start();
        fixture.awaitSync();

        // With nothing stored yet, the sync's started and finished calls bracket the single
        // changed call.
        assertEquals(Arrays.asList("invalidated", "started", "changed", "finished"), fixture.listenerCalls);
        assertNotNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "i2"));

        // the next start shows the stored catalogue, before its sync, which is not due yet
        fixture.server.stop();
        // Clearing the list leaves only the second start's calls in it.
        fixture.listenerCalls.clear();
        fixture.start();
        // This waits for changed and not for awaitSync, because no sync runs on this start.
        KioskFixture.await(() -> fixture.listenerCalls.contains("changed"));
        // Without started or finished, the changed catalogue can only have come from the store,
        // since the server is already stopped.
        assertEquals(Arrays.asList("invalidated", "changed"), fixture.listenerCalls);
        assertEquals("i2", fixture.catalog().getLatestIssue().getId());
    }

    @Test
    public void failedSyncIsReportedAndTheCatalogueKept() throws Exception {
        fixture.issue("news", "i1", "pubDate=2020-01-01\n");
        fixture.start();
        fixture.awaitSync();
        final Catalog synced = fixture.catalog();

        fixture.server.stop();
        // The sync is forced while the server is stopped, so it has to fail.
        fixture.manager().triggerKioskSync();
        fixture.awaitSync();

        // The last listener call reports the error with reason OTHER and notes that a catalogue is
        // still present.
        assertEquals("error OTHER with catalog", fixture.listenerCalls.get(fixture.listenerCalls.size() - 1));
        // The failed sync leaves the catalogue from the earlier successful sync in place.
        assertEquals(synced, fixture.catalog());
    }

    @Test
    public void chosenCategoryNarrowsTheFeed() throws Exception {
        fixture.issue("news", "politics", "tags=politics\n");
        fixture.issue("news", "football", "tags=sport\n");
        // The file defines one category, keyed sport, matching the tag of the football issue only.
        fixture.write("categories.xml", "<categories><category key=\"sport\" name=\"Sport\" tags=\"sport\"/></categories>");
        // The config is replaced before start, because the kiosk reads it when it starts; it
        // points at the fixture's server and turns tags on.
        fixture.config = new ResourceKioskConfig(fixture.app.getResources()) {
            @Override
            public String getServiceUrl() {
                return fixture.server.getBaseUrl();
            }

            @Override
            public boolean isTagsSupported() {
                return true;
            }
        };
        fixture.start();
        // With tags supported and no category chosen yet, the kiosk reports that a category is
        // needed.
        KioskFixture.await(() -> fixture.listenerCalls.contains("category needed"));
        assertEquals(CategorySelectionStatus.NEEDED, fixture.manager().getCategorySelectionStatus());

        // Saving the choice starts a sync, which awaitSync then waits for.
        fixture.manager().saveSelectedCategory("sport", "sport");
        fixture.awaitSync();

        assertEquals(CategorySelectionStatus.DONE, fixture.manager().getCategorySelectionStatus());
        assertNotNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "football"));
        // The issue tagged politics matches no chosen tag, so the narrowed feed leaves it out.
        assertNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "politics"));
    }

    @Test
    public void issueIsLookedUpInTheCatalogueThenAtTheService() throws Exception {
        fixture.issue("news", "i1", "");
        // The issue is unlisted but has an alias and an external id, so it can be reached only
        // through the lookups below.
        fixture.issue("news", "extra", "listed=false\nalias=the-extra\nexternalId=ext-9\n");
        fixture.start();
        fixture.awaitSync();
        // Unlisted issues stay out of the synced catalogue.
        assertNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "extra"));

        assertEquals("i1", find(fixture.manager().findIssueInfo("i1")).getId());
        // The alias and the external id are not in the catalogue, so these lookups have to ask the
        // service.
        assertEquals("extra", find(fixture.manager().findIssueInfoByAlternateId("the-extra")).getId());
        assertEquals("extra", find(fixture.manager().findIssueInfoBySlashKey("ext-9")).getId());
        assertEquals("extra", find(fixture.manager().findIssueInfo("extra")).getId());
        // the issue fetched on its own is kept with the catalogue
        assertNotNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "extra"));
        assertNotNull(KioskIssueLookup.findByIdentifier(fixture.catalog(), "i1"));
        // An unknown id gives an empty Maybe, which find turns into null.
        assertNull(find(fixture.manager().findIssueInfo("missing")));
    }

    /** Looks up off the main thread, as the kiosk's callers do. */
    private static IssueInfo find(final Maybe<IssueInfo> lookup) {
        // On an empty Maybe, blockingGet returns null instead of throwing.
        return lookup.subscribeOn(Schedulers.io()).blockingGet();
    }
}
