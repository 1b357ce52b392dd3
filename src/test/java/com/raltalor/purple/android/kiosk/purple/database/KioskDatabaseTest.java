/*
 * Checks kiosk.db through DatabaseBinding. open builds the database the way KioskModule does and
 * wraps it; read and save run the binding's reactive calls on the io scheduler and block until
 * they finish. Small builders assemble publications, issues and catalogues. One test stores a
 * catalogue that has most issue parts, reads it back field by field, then saves a smaller one to
 * show that a save replaces everything stored. The other writes a version-one schema and rows by
 * hand and checks that the current code opens them and keeps their values. tearDown closes the
 * database that open created, so each test calls open.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Asset;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskSettings;
import com.raltalor.purple.android.kiosk.purple.model.entities.TocSettings;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KioskDatabaseTest {

    /**
     * Used only to find where kiosk.db lives, so the older file can be written there before the
     * kiosk opens it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Set by open and closed in tearDown.
     */
    private KioskDatabase database;

    /** Opens kiosk.db as the kiosk does. */
    private DatabaseBinding open() {
        // Each call replaces the field, so tearDown closes only the database opened last.
        database = KioskModule.provideKioskDatabase(RuntimeEnvironment.getApplication());
        return new DatabaseBinding(database);
    }

    @After
    public void tearDown() {
        database.close();
    }

    private static Catalog read(DatabaseBinding binding) {
        // subscribeOn moves the query onto the io scheduler, and the blocking call waits for the
        // stored catalogue.
        return binding.getKiosk().subscribeOn(Schedulers.io()).blockingGet();
    }

    private static void save(DatabaseBinding binding, Catalog catalog) {
        // blockingAwait returns only once the save has finished, so a read right after it sees the
        // new rows.
        binding.saveKiosk(catalog).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private static KioskCategory publication(String id, Issue... issues) {
        KioskCategory publication = new KioskCategory();
        publication.setPublicationId(id);
        // The issues are copied into an ArrayList so that the publication's list can be changed.
        publication.setIssues(new ArrayList<>(Arrays.asList(issues)));
        return publication;
    }

    private static Issue issue(String id, Date date) {
        Issue issue = new Issue();
        issue.setIssueId(id);
        // The name repeats the id, so every built issue has a name.
        issue.setName(id);
        issue.setPublicationDate(date);
        return issue;
    }

    private static Catalog catalog(KioskCategory... publications) {
        Catalog catalog = new Catalog();
        // Publications keep their order; the test checks that they read back as news, then sport.
        catalog.setPublications(Arrays.asList(publications));
        return catalog;
    }

    @Test
    public void catalogueIsStoredReadBackAndReplaced() {
        DatabaseBinding binding = open();
        // Date(1000) is 1000 milliseconds after the epoch.
        Issue paid = issue("i1", new Date(1000));
        paid.setPaidContent(true);
        paid.setComingSoon(true);
        ContentBundle bundle = new ContentBundle();
        bundle.setId("b1");
        bundle.setUrl("http://localhost/b1.zip");
        bundle.setContentLength(42);
        paid.setContentBundles(Collections.singletonList(bundle));
        Asset asset = new Asset();
        asset.setAssetId("a1");
        paid.setAssets(Collections.singletonList(asset));
        KioskIssueGroup preview = new KioskIssueGroup();
        preview.setNodeId("n1");
        paid.setPreviewIssue(preview);
        // i2 has no publication date, and the test checks that it reads back as null.
        KioskCategory news = publication("news", paid, issue("i2", null));
        TocSettings toc = new TocSettings();
        toc.setTocStyle(TocStyle.LIST);
        news.setTocSettings(toc);
        KioskSettings subscription = new KioskSettings();
        subscription.setSubscriptionId("s1");
        news.setSubscriptions(Collections.singletonList(subscription));
        KioskCategory sport = publication("sport", issue("i3", new Date(2000)));
        // An explicit null toc setting is stored and read back as null, not as a default.
        sport.setTocSettings(null);
        save(binding, catalog(news, sport));

        Catalog stored = read(binding);
        KioskCategory storedNews = stored.getCategories().get(0);
        assertEquals(Arrays.asList("news", "sport"), Arrays.asList(storedNews.getId(), stored.getCategories().get(1).getId()));
        assertEquals(TocStyle.LIST, storedNews.getTocSettings().getTocStyle());
        assertNull(stored.getCategories().get(1).getTocSettings());
        assertEquals("s1", binding.getSubscriptions().subscribeOn(Schedulers.io()).blockingFirst().getSubscriptionId());
        Issue storedPaid = storedNews.getIssues().get(0);
        // The issue that comes back equals the one saved.
        assertEquals(paid, storedPaid);
        assertTrue(storedPaid.isPaid());
        assertTrue(storedPaid.isComingSoon());
        // assertSame shows that reading links each issue to the very category object in the
        // returned list, not to a copy.
        assertSame(storedNews, storedPaid.getCategory());
        assertEquals(Arrays.asList(bundle), storedPaid.getContentBundles());
        assertEquals("a1", storedPaid.getAssets().get(0).getId());
        assertEquals("n1", storedPaid.getIssueGroup().getId());
        // The group's path joins the publication id and the node id: news and n1 give news/n1.
        assertEquals("news/n1", storedPaid.getIssueGroup().getPath());
        assertNull(storedNews.getIssues().get(1).getPublicationDate());

        // The new catalogue has only sport with i4, so reading it back shows news, i3 and all
        // their rows gone.
        save(binding, catalog(publication("sport", issue("i4", new Date(3000)))));
        List<KioskCategory> replaced = read(binding).getCategories();
        assertEquals(1, replaced.size());
        assertEquals("i4", replaced.get(0).getIssues().get(0).getId());
        assertEquals(1, replaced.get(0).getIssues().size());
        // The subscription belonged to the news publication, so it goes when that publication is
        // replaced.
        assertTrue(binding.getSubscriptions().subscribeOn(Schedulers.io()).toList().blockingGet().isEmpty());
    }

    @Test
    public void databaseAtVersionOneOpensWithItsRows() {
        // The file is created before open, so the kiosk finds an existing database rather than a
        // new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("kiosk.db"), null);
        // These tables lack the columns of later versions, such as toc settings, content length
        // and tags.
        old.execSQL("CREATE TABLE publications (display_description TEXT, display_name TEXT, name TEXT, locale TEXT, "
                + "thumbnail_url TEXT, publication_id TEXT NOT NULL, sort_index INTEGER NOT NULL, "
                + "version INTEGER NOT NULL, PRIMARY KEY(publication_id))");
        old.execSQL("CREATE TABLE issues (display_description TEXT, display_name TEXT, name TEXT, locale TEXT, "
                + "thumbnail_url TEXT, product_id TEXT, sort_index INTEGER NOT NULL, version INTEGER NOT NULL, "
                + "publication_date INTEGER, number_of_pages INTEGER NOT NULL, issue_id TEXT NOT NULL, "
                + "publication_id TEXT NOT NULL, paid_content INTEGER NOT NULL, PRIMARY KEY(issue_id))");
        old.execSQL("INSERT INTO publications (publication_id, display_name, sort_index, version) VALUES ('news', 'News', 0, 3)");
        old.execSQL("INSERT INTO issues (issue_id, publication_id, name, sort_index, version, publication_date, "
                + "number_of_pages, paid_content) VALUES ('i1', 'news', 'issue-1', 0, 2, 5000, 12, 1)");
        // Marking the file as version one makes the next open bring it up to the current schema.
        old.setVersion(1);
        old.close();

        Catalog migrated = read(open());
        KioskCategory news = migrated.getCategories().get(0);
        assertEquals("News", news.getDisplayName());
        assertEquals(3, news.getVersion());
        // Columns that did not exist in version one come back with defaults: false, null or 0.
        assertFalse(news.isFreeConsumable());
        assertNull(news.getTocSettings());
        Issue issue = news.getIssues().get(0);
        assertEquals("issue-1", issue.getName());
        assertEquals(2, issue.getVersion());
        // The stored value 5000 is read back as 5000 milliseconds since the epoch.
        assertEquals(5000, issue.getPublicationDate().getTime());
        assertEquals(12, issue.getNumberOfPages());
        // paid_content 1 reads back as a paid issue.
        assertTrue(issue.isPaid());
        assertEquals(0, issue.getContentLength());
        assertFalse(issue.isFilteredByTags());
        assertNull(issue.getIssueGroup());
    }
}
