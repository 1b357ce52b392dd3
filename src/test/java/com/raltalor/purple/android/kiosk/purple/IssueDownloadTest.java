/*
 * Tests issue downloads through the DownloadManager of the kiosk that KioskFixture starts, with
 * content served by the StubServer or by a MockWebServer. Each test writes its issues before
 * start(), which starts the kiosk, waits for the first sync and registers a listener that appends
 * "id STATE" strings to states. The tests cover download, reading through FileCacheStore, the
 * switch to a new version, removal when the feed drops an issue, the take-over of the old issues/
 * folder layout, and cancelling.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.raltalor.purple.android.commons.cache.FileCacheStore;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueCancelledEvent;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueCompleteEvent;
import com.raltalor.purple.android.kiosk.purple.events.download.kioskevents.IssueProgressEvent;
import com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Issues downloaded through the kiosk's DownloadManager on the content layer.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTest {

    /**
     * A fresh data folder per test serves as the stub server's root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;
    private DownloadManager downloads;
    private final List<String> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    private void start() throws Exception {
        fixture.start();
        fixture.awaitSync();
        // Read after start, since every start builds a new kiosk.
        downloads = fixture.kiosk.getIssueManager();
        downloads.addIssueStateListener((issueId, state) -> states.add(issueId + " " + state));
    }

    private Issue issue(final String id) {
        return (Issue) KioskIssueLookup.findByIdentifier(fixture.catalog(), id);
    }

    /**
     * One read call of at most 100 bytes, which is enough for the short contents these tests
     * write, such as the 15 bytes of "new pages of i1".
     */
    private static String read(final FileCacheStore files, final String path) throws Exception {
        final byte[] bytes = new byte[100];
        final int length = files.open(path).read(bytes);
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    @Test
    public void issueIsDownloadedReadUpdatedAndDroppedWithTheFeed() throws Exception {
        // fixture.issue gives i1 version 1 and a single content file, pages.pdf.
        fixture.issue("news", "i1", "version=1\n");
        start();

        downloads.downloadIssue(issue("i1"));
        KioskFixture.await(() -> downloads.getIssueState(issue("i1")) == IssueState.CURRENT);
        // Progress and completion events reach the fixture's event bus, which records them in
        // events.
        assertTrue(fixture.events.stream().anyMatch(event -> event instanceof IssueProgressEvent));
        assertTrue(fixture.events.stream().anyMatch(event -> event instanceof IssueCompleteEvent));
        // The state listener may be called later than getIssueState changes, so its entry is
        // awaited on its own.
        KioskFixture.await(() -> states.contains("i1 CURRENT"));
        assertTrue(downloads.isIssueDownloaded(issue("i1")));

        // the reader's view of the downloaded files
        final FileCacheStore files = new FileCacheStore(downloads, "i1", -1);
        // With version -1 the store follows the latest downloaded version; the later read of the
        // new pages through the same object shows it.
        assertTrue(files.exists("pages.pdf"));
        // fixture.issue writes only pages.pdf, so there is no cover.jpg.
        assertFalse(files.exists("cover.jpg"));
        assertEquals("pages of i1", read(files, "pages.pdf"));
        // resolvePath points into the directory of version 1 that getContentFile returns.
        assertEquals(new File(downloads.getContentFile("i1", 1), "pages.pdf").getAbsolutePath(), files.resolvePath("pages.pdf"));
        assertArrayEquals(new String[]{"pages.pdf"}, files.list((dir, name) -> name.endsWith(".pdf")));

        // a new version: the stored one is outdated, and goes once the new one is downloaded
        fixture.write("kiosk/news/i1/issue.properties", "name=i1\nversion=2\n");
        fixture.write("kiosk/news/i1/pages.pdf", "new pages of i1");
        // awaitSync waits for the end of this second sync, because each call waits for one more
        // sync end than the call before.
        fixture.manager().triggerKioskSync();
        fixture.awaitSync();
        // The feed now lists version 2 while only version 1 is stored, so the issue is OUTDATED.
        assertEquals(IssueState.OUTDATED, downloads.getIssueState(issue("i1")));
        downloads.downloadIssue(issue("i1"));
        KioskFixture.await(() -> downloads.getLatestVersion("i1") == 2);
        // After the new download only version 2 is stored; version 1 has been deleted.
        KioskFixture.await(() -> fixture.store.getVersions("i1").equals(Collections.singleton(2)));
        assertEquals("new pages of i1", read(files, "pages.pdf"));

        // the feed drops the issue: its content is deleted
        fixture.write("kiosk/news/i1/issue.properties", "name=i1\nversion=2\nlisted=false\n");
        // listed=false takes the issue out of the feed, and this sync deletes its stored content.
        fixture.manager().triggerKioskSync();
        fixture.awaitSync();
        KioskFixture.await(() -> fixture.store.getVersions("i1").isEmpty());
        // getLatestVersion gives -1 when no version is stored.
        assertEquals(-1, downloads.getLatestVersion("i1"));
    }

    @Test
    public void issueOfTheOldLayoutIsTakenOverOnTheFirstSync() throws Exception {
        fixture.issue("news", "i1", "version=3\n");
        fixture.issue("news", "i2", "version=1\n");
        // The old layout keeps each issue under issues/<id> in the app's external files directory.
        final File old = fixture.app.getExternalFilesDir(null);
        Files.createDirectories(new File(old, "issues/i1").toPath());
        Files.write(new File(old, "issues/i1/pages.pdf").toPath(), "old pages".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(new File(old, "issues/i2").toPath());
        Files.write(new File(old, "issues/i2/pages.pdf").toPath(), "outdated".getBytes(StandardCharsets.UTF_8));
        // i1_version 3 matches the feed's version 3, while i2_version 0 differs from the feed's
        // version 1.
        PreferenceManager.getDefaultSharedPreferences(fixture.app).edit().putInt("i1_version", 3).putInt("i2_version", 0).commit();

        start();

        // i1 is taken over as version 3, which the FileCacheStore for version 3 then reads.
        assertEquals(IssueState.CURRENT, downloads.getIssueState(issue("i1")));
        assertEquals("old pages", read(new FileCacheStore(downloads, "i1", 3), "pages.pdf"));
        // another version is not taken over; the old folders are gone
        assertEquals(IssueState.UNAVAILABLE, downloads.getIssueState(issue("i2")));
        // The whole issues folder is removed, including i2's content, which was not taken over.
        assertFalse(new File(old, "issues").exists());
    }

    @Test
    public void cancelledDownloadEndsCancelled() throws Exception {
        final MockWebServer slow = new MockWebServer();
        // 100,000 zero bytes sent 1,000 bytes per 100 ms take about 10 s, which leaves time to
        // cancel while the state is DOWNLOADING and stays within await's 20 s limit.
        slow.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100_000])).throttleBody(1000, 100, TimeUnit.MILLISECONDS));
        slow.start();
        try {
            // Empty properties: the issue has no version line.
            fixture.issue("news", "i1", "");
            start();
            final Issue issue = issue("i1");
            // The Issue object passed to downloadIssue carries one bundle, pointing at the slow
            // server, whose length matches the body.
            final ContentBundle bundle = new ContentBundle();
            bundle.setId("big.pdf");
            bundle.setUrl(slow.url("/big.pdf").toString());
            bundle.setContentLength(100_000);
            issue.setContentBundles(Collections.singletonList(bundle));

            downloads.downloadIssue(issue);
            KioskFixture.await(() -> downloads.getIssueState(issue) == IssueState.DOWNLOADING);
            // Cancels while bytes are still arriving.
            downloads.cancelDownload(issue);

            KioskFixture.await(() -> downloads.getIssueState(issue) == IssueState.DOWNLOAD_CANCELLED);
            KioskFixture.await(() -> fixture.events.stream().anyMatch(event -> event instanceof IssueCancelledEvent));
            // The cancelled issue does not count as downloaded.
            assertFalse(downloads.isIssueDownloaded(issue));
        } finally {
            slow.shutdown();
        }
    }
}
