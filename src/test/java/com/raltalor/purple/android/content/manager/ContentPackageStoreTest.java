/*
 * Tests the content download store end to end under Robolectric. ContentPackageStore is bound to
 * an AndroidDownloadService the test builds, and downloads from a StubServer serving a temporary
 * folder or from per-test MockWebServer scripts. setUp hands the service's binder to the store's
 * bind call, initializes the store and takes its first storage path. It also records every state
 * change, progress report, failure and package change for the tests to assert on. Downloads run
 * off the main thread and report through the main looper, so tests wait with await, which idles
 * the looper until a condition holds or 20 seconds pass. tearDown undoes the subscription, server
 * and service.
 */
package com.raltalor.purple.android.content.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageChange;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.content.StoragePath;

import com.raltalor.purple.android.content.ContentIOException;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.InsufficientSpaceException;
import com.raltalor.purple.android.content.PackageException;
import com.raltalor.purple.android.content.StorageManager;

import android.net.Uri;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.disposables.Disposable;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
// the store on its own, bound to the test's service, without the app's start (which binds its own)
@Config(application = Application.class)
public class ContentPackageStoreTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private Application application;
    private ServiceController<AndroidDownloadService> serviceController;
    private ContentPackageStore store;
    /**
     * The first storage path the store emits. One test takes the second one, which is the external
     * files folder.
     */
    private StoragePath storagePath;
    private StubServer server;
    private Disposable changes;

    /** "id:version OLD>NEW" for each state change, and "%" for each progress report. */
    private final List<String> events = new ArrayList<>();
    /**
     * The object passed with each DOWNLOAD_FAILED change, by package id. A later failure of the
     * same id replaces the earlier one.
     */
    private final Map<String, Object> failures = new HashMap<>();
    /**
     * Every change from contentPathsEvents, in arrival order. Tests index it from 0 because the
     * subscription starts before any download.
     */
    private final List<PackageChange> packageChanges = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        // the host's part: Robolectric creates the bound service and hands its binder to the app
        serviceController = Robolectric.buildService(AndroidDownloadService.class).create();
        // The shadow answers a bindService call for an equal intent with this binder. So the store
        // ends up talking to serviceController's instance, which stopAllDownloads and
        // activePostProcessing are read from.
        Intent intent = AndroidDownloadService.createStartIntent(application);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, AndroidDownloadService.class), serviceController.get().onBind(intent));

        store = ContentPackageStore.getInstance(application);
        // Blocks until the store has loaded its storage paths, so the state queries in the tests
        // see them.
        store.initialize().blockingAwait();
        storagePath = store.observeStoragePaths().blockingFirst();
        changes = store.contentPathsEvents().subscribe(packageChanges::add);
        store.addListener(new ContentManagerListenerAdapter() {
            @Override
            public void onDownloadProgress(ContentPackage contentPackage, int progress, long speed, long remaining) {
                events.add(progress + "%");
            }

            @Override
            public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
                                                     ContentPackageState newState, Object object) {
                // For example "issue:2 DOWNLOAD_QUEUED>DOWNLOAD_IN_PROGRESS".
                events.add(contentPackage.getId() + ":" + contentPackage.getVersion() + " " + oldState + ">" + newState);
                if (newState == ContentPackageState.DOWNLOAD_FAILED) {
                    failures.put(contentPackage.getId(), object);
                }
            }
        });
        // Port 0 lets the stub server take any free port. URLs are always built from getBaseUrl.
        server = StubServer.start(data.getRoot(), 0);
    }

    @After
    public void tearDown() {
        // Disposed first, so no package change is recorded while the server and service shut down.
        changes.dispose();
        server.stop();
        serviceController.destroy();
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second cap keeps a stuck download from hanging the test run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs the listener callbacks posted to the main thread. The short sleep gives the
            // download threads time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Checked once more after the loop, so running out of time fails with this message rather
        // than letting the test continue.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private void awaitState(ContentPackage pkg, ContentPackageState state) throws InterruptedException {
        // State is looked up by id and version together, so another version of the same id never
        // satisfies the wait.
        await(() -> store.getPackageState(pkg.getId(), pkg.getVersion()) == state);
    }

    private File serve(String path, String content) throws Exception {
        File file = new File(data.getRoot(), path);
        // Paths may be nested, for example "issue/cover.jpg", so parent folders are created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static PackageContent content(String url, long size) {
        // Package id and version are left to the builder. The package that wraps the content
        // supplies its own.
        return PackageContent.builder().setUri(url).setExpectedSize(size).build();
    }

    private ContentPackage issue(String id, int version, PackageContent... contents) {
        ContentPackage.Builder builder = ContentPackage.builder().setPackageId(id).setVersion(version);
        for (PackageContent content : contents) {
            builder.addPackageContent(content);
        }
        return builder.build();
    }

    @Test
    public void packageOfSeveralFilesIsDownloadedPostProcessedAndRecorded() throws Exception {
        serve("issue/cover.jpg", "cover image");
        serve("issue/pages.pdf", "the pages of the issue");
        // The expected sizes are the UTF-8 byte lengths of the served texts: "cover image" is 11
        // bytes and "the pages of the issue" is 22.
        ContentPackage pkg = issue("issue", 2,
                content(server.getBaseUrl() + "files/issue/cover.jpg", 11),
                content(server.getBaseUrl() + "files/issue/pages.pdf", 22));

        store.startDownload(storagePath, pkg);
        awaitState(pkg, ContentPackageState.DOWNLOAD_COMPLETE);

        File folder = storagePath.getPackageFolder(pkg);
        // The file is stored under the last segment of its URL inside the package folder.
        assertEquals("the pages of the issue", new String(Files.readAllBytes(new File(folder, "pages.pdf").toPath()), StandardCharsets.UTF_8));
        // For a completed version, getContentFile answers with the package folder itself.
        assertEquals(folder, store.getContentFile("issue", 2));
        List<String> states = new ArrayList<>(events);
        // Progress reports are dropped, so the exact order of the four state changes can be
        // compared.
        states.removeIf(event -> event.endsWith("%"));
        assertEquals(List.of("issue:2 UNAVAILABLE>DOWNLOAD_QUEUED", "issue:2 DOWNLOAD_QUEUED>DOWNLOAD_IN_PROGRESS",
                "issue:2 DOWNLOAD_IN_PROGRESS>DOWNLOAD_POST_PROCESSING", "issue:2 DOWNLOAD_POST_PROCESSING>DOWNLOAD_COMPLETE"), states);
        assertTrue(events.contains("100%"));
        assertTrue(packageChanges.get(0) instanceof PackageChange.PackageChangeAdded);
        assertEquals(List.of(pkg), packageChanges.get(0).getContentPackages());

        // the files are recorded in the storage path's packages.json
        await(() -> {
            // A fresh instance reads packages.json from disk, so this checks what was written and
            // not the store's memory. It waits because the file may be saved after the state
            // change is reported.
            StoragePathPackages saved = new StoragePathPackages.Factory().create(storagePath);
            saved.load();
            VersionedContentPackage versions = saved.getVersionedContentPackage("issue");
            return versions != null && versions.getState(2) == ContentPackageState.DOWNLOAD_COMPLETE
                    && versions.getFiles(2).size() == 2;
        });
    }

    /** A server that sends 100,000 bytes for any path, 1,000 bytes each 100 ms. */
    private static MockWebServer slowServer() throws IOException {
        MockWebServer slow = new MockWebServer();
        slow.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // 100,000 bytes at 1,000 bytes per 100 ms take about 10 seconds, so these
                // downloads are still running when the test cancels them.
                return new MockResponse().setBody(new Buffer().write(new byte[100_000])).throttleBody(1000, 100, TimeUnit.MILLISECONDS);
            }
        });
        slow.start();
        return slow;
    }

    @Test
    public void cancelledAndStoppedDownloadsEndCancelled() throws Exception {
        MockWebServer slow = slowServer();
        try {
            ContentPackage a = issue("a", 1, content(slow.url("/a").toString(), 100_000));
            ContentPackage b = issue("b", 1, content(slow.url("/b").toString(), 100_000));
            // two download threads: the third package waits in the queue
            ContentPackage c = issue("c", 1, content(slow.url("/c").toString(), 100_000));
            store.startDownload(storagePath, a);
            store.startDownload(storagePath, b);
            store.startDownload(storagePath, c);
            awaitState(a, ContentPackageState.DOWNLOAD_IN_PROGRESS);
            awaitState(b, ContentPackageState.DOWNLOAD_IN_PROGRESS);
            // With both threads busy, c has not left the queue.
            assertEquals(ContentPackageState.DOWNLOAD_QUEUED, store.getPackageState("c", 1));

            // Cancelling a queued package moves it straight from DOWNLOAD_QUEUED to
            // DOWNLOAD_CANCELLED.
            store.cancelDownload("c", 1);
            awaitState(c, ContentPackageState.DOWNLOAD_CANCELLED);
            store.cancelDownload("a", 1);
            awaitState(a, ContentPackageState.DOWNLOAD_CANCELLED);
            // Stopping the service's downloads cancels b, the one still running.
            serviceController.get().stopAllDownloads();
            awaitState(b, ContentPackageState.DOWNLOAD_CANCELLED);

            assertTrue(events.contains("c:1 DOWNLOAD_QUEUED>DOWNLOAD_CANCELLED"));
            assertTrue(events.contains("a:1 DOWNLOAD_IN_PROGRESS>DOWNLOAD_CANCELLED"));
            assertTrue(events.contains("b:1 DOWNLOAD_IN_PROGRESS>DOWNLOAD_CANCELLED"));
            // The file is named after the URL path "/a". Being shorter than 100,000 bytes shows
            // the transfer was cut off, not finished.
            assertTrue(new File(storagePath.getPackageFolder(a), "a").length() < 100_000);
        } finally {
            slow.shutdown();
        }
    }

    @Test
    public void queuedHighPriorityDownloadIsEnqueuedOnceAndCancelled() throws Exception {
        serve("page.txt", "page");
        MockWebServer slow = slowServer();
        try {
            List<ContentPackage> packages = new ArrayList<>();
            for (String id : new String[]{"a", "b", "c", "d"}) {
                // "a" and "b" sort before "c", so they go to the slow server, while c and d fetch
                // the 4-byte page from the stub server.
                String url = id.compareTo("c") < 0 ? slow.url("/" + id).toString() : server.getBaseUrl() + "files/page.txt";
                packages.add(ContentPackage.builder().setPackageId(id).setVersion(1).setHighPriority(true)
                        .addPackageContent(content(url, id.compareTo("c") < 0 ? 100_000 : 4)).build());
            }
            // two priority threads: c and d wait in the queue, and the second request for c is ignored
            for (int i : new int[]{0, 1, 2, 2, 3}) {
                store.startDownload(storagePath, packages.get(i));
            }
            awaitState(packages.get(0), ContentPackageState.DOWNLOAD_IN_PROGRESS);
            awaitState(packages.get(1), ContentPackageState.DOWNLOAD_IN_PROGRESS);

            store.cancelDownload("d", 1);
            // d is cancelled while still queued.
            awaitState(packages.get(3), ContentPackageState.DOWNLOAD_CANCELLED);
            // Cancelling a frees a priority thread. c is then taken from the queue and completes,
            // since its file is only 4 bytes.
            store.cancelDownload("a", 1);
            awaitState(packages.get(2), ContentPackageState.DOWNLOAD_COMPLETE);
            serviceController.get().stopAllDownloads();
            // b is still on the slow server until all downloads are stopped.
            awaitState(packages.get(1), ContentPackageState.DOWNLOAD_CANCELLED);
        } finally {
            slow.shutdown();
        }
    }

    @Test
    public void sharedLocksAreKeptWhileADownloadRunsAndReleasedAfterTheLast() throws Exception {
        MockWebServer slow = slowServer();
        try {
            ContentPackage running = issue("running", 1, content(slow.url("/running").toString(), 100_000));
            // missing.txt was never written to the served folder, so this download fails.
            ContentPackage failing = issue("failing", 1, content(server.getBaseUrl() + "files/missing.txt", 4));
            ShadowWifiManager wifi = shadowOf((WifiManager) application.getSystemService(Context.WIFI_SERVICE));
            store.startDownload(storagePath, running);
            awaitState(running, ContentPackageState.DOWNLOAD_IN_PROGRESS);
            store.startDownload(storagePath, failing);
            awaitState(failing, ContentPackageState.DOWNLOAD_FAILED);
            // The failed download did not release the shared locks: the running one still holds
            // one Wi-Fi lock and a held wake lock.
            assertEquals(1, wifi.getActiveLockCount());
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

            store.cancelDownload("running", 1);
            awaitState(running, ContentPackageState.DOWNLOAD_CANCELLED);
            // Once the last running download ends, both locks are released.
            assertEquals(0, wifi.getActiveLockCount());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        } finally {
            slow.shutdown();
        }
    }

    @Test
    public void destroyedServiceNoLongerFollowsConnectivity() {
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Counted before a second service is created.
        int receivers = shadowOf(application).getReceiversForIntent(connectivity).size();
        Robolectric.buildService(AndroidDownloadService.class).create().destroy();
        // An equal count after create and destroy shows the destroyed service unregistered its
        // connectivity receiver.
        assertEquals(receivers, shadowOf(application).getReceiversForIntent(connectivity).size());
    }

    @Test
    public void httpErrorsAndMissingSpaceFailWithTheExceptionsTheServiceNames() throws Exception {
        MockWebServer errors = new MockWebServer();
        errors.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The path names the status to answer with, for example "/404" gives a 404.
                return new MockResponse().setResponseCode(Integer.parseInt(request.getPath().substring(1)));
            }
        });
        errors.start();
        // Expected exception class, by HTTP status, as the cause inside the PackageException that
        // each failure reports.
        Map<String, Class<?>> expected = new HashMap<>();
        expected.put("400", FileNotFoundException.class);
        expected.put("404", FileNotFoundException.class);
        expected.put("402", ContentIOException.class);
        expected.put("403", ForbiddenException.class);
        expected.put("500", IOException.class);
        try {
            List<ContentPackage> packages = new ArrayList<>();
            // One package per status, with the status as its id. The HashMap order does not matter
            // because each package is checked on its own.
            for (String code : expected.keySet()) {
                packages.add(issue(code, 1, content(errors.url("/" + code).toString(), 10)));
            }
            // Added after the loop, so "huge" gets no status-named URL of its own.
            expected.put("huge", InsufficientSpaceException.class);
            // 1L << 50 bytes is 1,125,899,906,842,624. That cannot fit on the storage path, so the
            // download fails before any request is sent.
            packages.add(issue("huge", 1, content(errors.url("/200").toString(), 1L << 50)));
            for (ContentPackage pkg : packages) {
                store.startDownload(storagePath, pkg);
            }
            for (ContentPackage pkg : packages) {
                awaitState(pkg, ContentPackageState.DOWNLOAD_FAILED);
                Object failure = failures.get(pkg.getId());
                assertTrue(failure instanceof PackageException);
                // The package id is used as the message, so a failure names the status that broke.
                assertEquals(pkg.getId(), expected.get(pkg.getId()), ((PackageException) failure).getCause().getClass());
            }
            // Five requests, one per status code, confirm that "huge" never reached the server.
            assertEquals(5, errors.getRequestCount());
        } finally {
            errors.shutdown();
        }
    }

    @Test
    public void partlyDownloadedFileIsResumedWithARangeRequest() throws Exception {
        MockWebServer web = new MockWebServer();
        // The only response is a 206 carrying the rest of the file.
        web.enqueue(new MockResponse().setResponseCode(206).setBody(" second half"));
        web.start();
        try {
            ContentPackage pkg = issue("resumed", 1, content(web.url("/halves.txt").toString(), 22));
            File file = new File(storagePath.getPackageFolder(pkg), "halves.txt");
            file.getParentFile().mkdirs();
            // "first half" is 10 bytes, so the download must resume at offset 10.
            Files.write(file.toPath(), "first half".getBytes(StandardCharsets.UTF_8));

            store.startDownload(storagePath, pkg);
            awaitState(pkg, ContentPackageState.DOWNLOAD_COMPLETE);

            // The request asks for everything from byte 10 on.
            assertEquals("bytes=10-", web.takeRequest().getHeader("Range"));
            // The 206 body is appended to the existing bytes instead of replacing them.
            assertEquals("first half second half", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } finally {
            web.shutdown();
        }
    }

    @Test
    public void packageOfUnknownSizeIsDownloaded() throws Exception {
        serve("unknown.txt", "size not known");
        // An expected size of -1 marks the size as unknown.
        ContentPackage pkg = issue("unknown", 1, content(server.getBaseUrl() + "files/unknown.txt", -1));

        store.startDownload(storagePath, pkg);
        awaitState(pkg, ContentPackageState.DOWNLOAD_COMPLETE);
        // 14 is the byte length of "size not known".
        assertEquals(14, new File(storagePath.getPackageFolder(pkg), "unknown.txt").length());
    }

    @Test
    public void packagesJsonIsLoadedAtInitializeWithUnfinishedOrDamagedVersionsIncomplete() throws Exception {
        File page = serve("page.txt", "page");
        StoragePathPackages saved = new StoragePathPackages.Factory().create(storagePath);
        // Each package is recorded as a complete version 1 with one 4-byte file.
        for (String id : new String[]{"done", "damaged", "interrupted"}) {
            ContentPackage pkg = issue(id, 1, content(server.getBaseUrl() + "files/page.txt", 4));
            saved.add(pkg);
            saved.getVersionedContentPackage(id).setState(1, ContentPackageState.DOWNLOAD_COMPLETE);
            saved.getVersionedContentPackage(id).setFiles(1, List.of(new ContentPackageFile("page.txt", 4, FileType.FILE)));
            // "damaged" gets no file on disk, so its recorded file is missing.
            if (!id.equals("damaged")) {
                File file = new File(storagePath.getPackageFolder(id, 1), "page.txt");
                file.getParentFile().mkdirs();
                Files.copy(page.toPath(), file.toPath());
            }
        }
        // "interrupted" has its file but is recorded as still downloading.
        saved.getVersionedContentPackage("interrupted").setState(1, ContentPackageState.DOWNLOAD_IN_PROGRESS);
        saved.save().blockingAwait();

        // A separate PackageStore, not the singleton, so initialize has to read the packages.json
        // saved above.
        PackageStore packageStore = new PackageStore(new StorageManager(application), new StoragePathPackages.Factory());
        packageStore.initialize().blockingAwait();

        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, packageStore.getStateForContentVersion("done", 1));
        // A missing file and an unfinished download both load as INCOMPLETE, while "done" keeps
        // DOWNLOAD_COMPLETE.
        assertEquals(ContentPackageState.INCOMPLETE, packageStore.getStateForContentVersion("damaged", 1));
        assertEquals(ContentPackageState.INCOMPLETE, packageStore.getStateForContentVersion("interrupted", 1));
        assertEquals("page.txt", packageStore.getFilesForContentPackage(storagePath,
                packageStore.getContentPackage(storagePath, "done", 1)).get(0).getPath());
    }

    @Test
    public void failedInitializationIsStartedAgainByTheNextInitialize() throws Exception {
        File json = new File(storagePath.getStorage(), StoragePathPackages.PACKAGES_FILE);
        json.getParentFile().mkdirs();
        // A null entry in the packages list makes loading fail.
        Files.write(json.toPath(), "{\"packages\":[null]}".getBytes(StandardCharsets.UTF_8));
        PackageStore packageStore = new PackageStore(new StorageManager(application), new StoragePathPackages.Factory());
        // On a Completable, blockingGet returns the error, here a NullPointerException, instead of
        // throwing it.
        assertTrue(packageStore.initialize().blockingGet() instanceof NullPointerException);

        json.delete();
        // The same instance initializes again and completes within 10 seconds once the damaged
        // file is gone. So a failed run is not kept as the result.
        assertTrue(packageStore.initialize().blockingAwait(10, TimeUnit.SECONDS));
    }

    @Test
    public void storeFollowsAStoragePathBecomingAvailableAndUnavailable() throws Exception {
        File externalFiles = application.getExternalFilesDir(null);
        // The second storage path, which the test's mount broadcasts point at through the external
        // files folder.
        StoragePath external = store.observeStoragePaths().toList().blockingGet().get(1);
        ContentPackage pkg = issue("external", 1, content(server.getBaseUrl() + "files/page.txt", 4));
        StoragePathPackages saved = new StoragePathPackages.Factory().create(external);
        saved.add(pkg);
        saved.getVersionedContentPackage("external").setState(1, ContentPackageState.DOWNLOAD_COMPLETE);
        saved.save().blockingAwait();

        // The mount broadcast makes the store load that path's packages.json.
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(externalFiles)));
        await(() -> store.getPackageState("external", 1) == ContentPackageState.DOWNLOAD_COMPLETE);
        assertEquals(List.of(pkg), store.getPackages(external));
        assertTrue(packageChanges.get(0) instanceof PackageChange.PackageChangeAdded);
        // a mount whose packages cannot be loaded leaves the later changes followed
        Files.write(new File(external.getStorage(), StoragePathPackages.PACKAGES_FILE).toPath(), "{\"packages\":[null]}".getBytes(StandardCharsets.UTF_8));
        // This mount reads the damaged file written above and adds no package change, as index 1
        // below shows.
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(externalFiles)));

        // The unmount is still processed after the failed mount.
        application.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(externalFiles)));
        await(() -> store.getPackageState("external", 1) == ContentPackageState.UNAVAILABLE);
        // Index 1 is the removal, so the failed mount added nothing between the first addition and
        // this change.
        assertTrue(packageChanges.get(1) instanceof PackageChange.PackageChangeRemoved);
        assertEquals(List.of(pkg), packageChanges.get(1).getContentPackages());
    }

    @Test
    public void oneVersionAndThenTheWholePackageAreDeleted() throws Exception {
        serve("page.txt", "page");
        ContentPackage first = issue("deleted", 1, content(server.getBaseUrl() + "files/page.txt", 4));
        ContentPackage second = issue("deleted", 2, content(server.getBaseUrl() + "files/page.txt", 4));
        AndroidDownloadService service = serviceController.get();
        for (ContentPackage pkg : new ContentPackage[]{first, second}) {
            store.startDownload(storagePath, pkg);
            awaitState(pkg, ContentPackageState.DOWNLOAD_COMPLETE);
            // the service takes the id again once its post-processing has ended
            await(service.activePostProcessing::isEmpty);
        }

        // Deletes only version 1, which removes its folder and emits a removal of just that
        // version's package.
        store.deleteVersion("deleted", 1, false).blockingAwait();
        assertFalse(storagePath.getPackageFolder(first).exists());
        assertTrue(storagePath.getPackageFolder(second).exists());
        // Only version 2 is left for the id.
        assertEquals(Set.of(2), store.getVersions("deleted"));
        PackageChange removal = packageChanges.get(packageChanges.size() - 1);
        assertTrue(removal instanceof PackageChange.PackageChangeRemoved);
        assertEquals(List.of(first), removal.getContentPackages());

        store.deleteAllVersions("deleted").blockingAwait();
        // The folder above the version folder is removed too once no version is left.
        assertFalse(storagePath.getPackageFolder(second).getParentFile().exists());
        // Once deleted, a version answers UNAVAILABLE.
        assertEquals(ContentPackageState.UNAVAILABLE, store.getPackageState("deleted", 2));
        assertTrue(packageChanges.get(packageChanges.size() - 1) instanceof PackageChange.PackageChangeRemoved);
    }
}
