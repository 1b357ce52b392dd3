/*
 * Tests the resource manager against the stub server, which the fixture runs on its data
 * directory. Files written under app/purple/resources/<locale> before the app starts are what the
 * server offers. The tests check locale lookup with fallback to default, a retry after a download
 * that failed while the server was stopped, and the shipped archive winning over an older remote
 * one, along with typefaces read from the assets.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.app.purple.status.ResourceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ResourcesTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void newerRemoteArchiveIsDownloadedOnceAndFilesAreLookedUpByLocale() throws Exception {
        fixture.write("app/purple/resources/default/a.txt", "default a");
        fixture.write("app/purple/resources/default/b.txt", "default b");
        fixture.write("app/purple/resources/en/a.txt", "english a");
        // Set before the app is created: a.txt resolves to en, b.txt falls back to default, and
        // c.txt exists in neither and gives null.
        Locale.setDefault(Locale.US);
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        final ResourceManager resources = app.resourceManagerProvider.get();
        assertEquals("english a", read(resources.getLocalizedFile("a.txt")));
        assertEquals("default b", read(resources.getLocalizedFile("b.txt")));
        assertNull(resources.getLocalizedFile("c.txt"));

        // the same archive is not downloaded again
        assertTrue(resources.getLocalizedFile("b.txt").delete());
        final boolean[] updated = new boolean[1];
        resources.update(false).subscribe(result -> updated[0] = result.isSuccess());
        AppFixture.await(() -> updated[0]);
        assertNull(resources.getLocalizedFile("b.txt"));
    }

    @Test
    public void remoteArchiveWhoseDownloadFellBackToTheDefaultIsDownloadedOnTheNextUpdate() throws Exception {
        fixture.write("app/purple/resources/default/a.txt", "remote a");
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        final ResourceManager resources = app.resourceManagerProvider.get();
        // a newer archive on the server, whose first download fails (the server is away)
        fixture.write("app/purple/resources/default/a.txt", "newer a");
        // Feeds the app config from a fresh status check into the config provider, so the manager
        // knows of the newer archive before the server stops.
        app.configProvider.get().update(app.statusManagerProvider.get().checkStatus().blockingFirst().getAppConfig());
        fixture.server.stop();
        final int[] updates = new int[1];
        // Counts results whether they succeed or fail; the first result is the attempt made while
        // the server is stopped.
        resources.update(false).subscribe(result -> updates[0]++);
        AppFixture.await(() -> updates[0] == 1);
        // Restarts the server on the same directory and port, and the second update must then
        // unpack "newer a".
        fixture.server = StubServer.start(fixture.data, 8080);
        resources.update(false).subscribe(result -> updates[0]++);
        AppFixture.await(() -> updates[0] == 2);
        assertEquals("newer a", read(resources.getLocalizedFile("a.txt")));
    }

    @Test
    public void shippedArchiveIsUnpackedWhenTheRemoteOneIsOlderAndFontsComeFromTheAssets() throws Exception {
        fixture.write("app/purple/resources/default/tracking.json", "{\"remote\": {}}");
        // Gives the remote file an older modification time so that the shipped archive is
        // unpacked; its tracking.json reads {"adjust": {}}.
        assertTrue(new File(fixture.data, "app/purple/resources/default/tracking.json").setLastModified(1600000000000L));
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        final ResourceManager resources = app.resourceManagerProvider.get();
        assertEquals("{\"adjust\": {}}\n", read(resources.getLocalizedFile("tracking.json")));

        assertNotNull(resources.getTypeface("Roboto-Regular"));
        assertNull(resources.getTypeface("Missing"));
        assertFalse(resources.hasFile("Missing"));
    }

    private static String read(final File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
