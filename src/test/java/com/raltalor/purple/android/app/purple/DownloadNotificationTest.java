/*
 * Checks download notifications against a deliberately slow server. A download started while the
 * kiosk is in the foreground shows no notification. Once the kiosk is stopped, the finished
 * download is announced with the issue's name and a link that opens the issue. Returning to the
 * kiosk removes the notification. Each test gets its own slow MockWebServer, started before it and
 * shut down after it.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.content.manager.ContentPackageStore;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DownloadNotificationTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    private final MockWebServer slow = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The 50,000-byte body is sent 10,000 bytes every 200 ms, so it takes about five steps,
        // roughly a second. That leaves time to stop the kiosk while the download is still
        // running.
        slow.enqueue(new MockResponse().setBody(new Buffer().write(new byte[50_000])).throttleBody(10_000, 200, TimeUnit.MILLISECONDS));
        slow.start();
    }

    @After
    public void tearDown() throws Exception {
        slow.shutdown();
    }

    @Test
    public void downloadsAreNotifiedWhileTheAppIsInTheBackground() throws Exception {
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        final ActivityController<PurpleKioskActivity> kiosk = Robolectric.buildActivity(PurpleKioskActivity.class,
                PurpleKioskActivity.createIntent(app)).setup();
        final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        final ContentPackageStore store = ContentPackageStore.getInstance(app);
        final ContentPackage issue = ContentPackage.builder().setPackageId("news/n1").setDisplayName("Monday").setVersion(1)
                .addPackageContent(PackageContent.builder().setUri(slow.url("/n1").toString()).setExpectedSize(50_000).build()).build();
        // The download goes to the first storage paths the store reports.
        store.startDownload(store.observeStoragePaths().blockingFirst(), issue);
        AppFixture.await(() -> store.getPackageState("news/n1", 1) == ContentPackageState.DOWNLOAD_IN_PROGRESS);
        // While the kiosk is in the foreground, a running download posts no notification.
        assertEquals(0, notifications.size());

        // Pausing and stopping the kiosk puts the app in the background, where the completed
        // download must be notified.
        kiosk.pause().stop();
        // The wait ends only when the download is complete and one notification exists whose text
        // says it is done. Any earlier progress notification in that slot does not end the wait.
        AppFixture.await(() -> store.getPackageState("news/n1", 1) == ContentPackageState.DOWNLOAD_COMPLETE && notifications.size() == 1
                && "Download complete".equals(shadowOf(notifications.getAllNotifications().get(0)).getContentText()));
        final Notification done = notifications.getAllNotifications().get(0);
        assertEquals("Monday", shadowOf(done).getContentTitle());
        // The content intent links to the issue by its id "n1", without the "news/" prefix, under
        // the app's own scheme.
        assertEquals("purple-" + app.getPackageName() + "://kiosk/issue/n1/open", shadowOf(done.contentIntent).getSavedIntent().getDataString());

        kiosk.restart().start().resume();
        // Bringing the kiosk back to the foreground clears the notification.
        AppFixture.await(() -> notifications.size() == 0);
    }
}
