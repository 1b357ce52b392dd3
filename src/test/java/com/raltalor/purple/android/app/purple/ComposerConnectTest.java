package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.ListView;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectUtil;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsTarget;
import com.raltalor.purple.android.app.purple.connect.composer.NoConnectivityFragment;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.manager.ContentPackageStore;
import com.raltalor.purple.android.kiosk.purple.model.entities.ContentBundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ComposerConnectTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    /**
     * Starts the app with composer connect on or off and follows its action url to the screen,
     * which Android starts as far as it lets itself (an activity finished in onCreate is not started).
     */
    private ComposerConnectActivity open(final boolean enabled) throws Exception {
        fixture.write("app/purple.properties", "settings.composer_connect_enabled=" + enabled + "\n");
        AppFixture.awaitInitialization();
        assertTrue(AppFixture.app().kioskManager.getActionUrlManager().handleActionUrl("pkapp:action/openComposerConnect"));
        final Intent intent = AppFixture.nextStartedActivity();
        assertEquals(ComposerConnectActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<ComposerConnectActivity> controller = Robolectric.buildActivity(ComposerConnectActivity.class, intent).create();
        return controller.get().isFinishing() ? controller.get() : controller.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void actionUrlOpensTheComposerConnectScreen() throws Exception {
        final ComposerConnectActivity activity = open(true);
        assertFalse(activity.isFinishing());
        assertEquals("Composer Connect", activity.getTitle().toString());
    }

    @Test
    public void screenClosesWhileTheFeatureIsOff() throws Exception {
        assertTrue(open(false).isFinishing());
    }

    @Test
    public void wifiShowsTheComposerListOtherNetworksTheNoConnectivityPage() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        final ComposerConnectActivity activity = open(true);
        AppFixture.await(() -> page(activity) instanceof ComposerSettingsTarget);

        network(ConnectivityManager.TYPE_MOBILE);
        AppFixture.await(() -> page(activity) instanceof NoConnectivityFragment);
    }

    @Test
    public void offlineScreenSwitchesToTheListWhenWifiComes() throws Exception {
        final ComposerConnectActivity activity = open(true);
        network(-1);
        AppFixture.await(() -> page(activity) instanceof NoConnectivityFragment);
        network(ConnectivityManager.TYPE_WIFI);
        AppFixture.await(() -> page(activity) instanceof ComposerSettingsTarget);
    }

    /** Plays the network: the device is on Wi-Fi, mobile data, or (-1) offline; the system tells the app (sticky). */
    static void network(final int type) {
        final ConnectivityManager connectivity = (ConnectivityManager) AppFixture.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        AppFixture.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static Object page(final ComposerConnectActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void composerListShowsTheComposersOnTheNetworkAndResolvesTheChosenOne() throws Exception {
        final ListView list = composerList();
        final NsdServiceInfo desk = announce("Desk");
        final NsdServiceInfo other = announce("Other");
        AppFixture.await(() -> list.getCount() == 2);
        nsd().getDiscoveryListeners(ComposerSettingsTarget.SERVICE_TYPE).get(0).onServiceLost(other);
        AppFixture.await(() -> list.getCount() == 1);
        assertEquals("Desk", list.getItemAtPosition(0).toString());

        list.performItemClick(null, 0, 0);
        assertEquals(1, nsd().getResolveListeners(desk).size());
    }

    @Test
    public void choosingAComposerDownloadsItsIssueAndOpensItInTheReader() throws Exception {
        final ListView list = composerList();
        fixture.write("kiosk/news/n1/storytelling.xml", "<storytelling><page name=\"Cover\"/></storytelling>");
        final NsdServiceInfo desk = announce("Desk");
        AppFixture.await(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        // the stubs/ server plays the composer: its kiosk, the issue n1 and its pages
        resolve(desk, 8080);

        final Intent reader = AppFixture.nextStartedActivity();
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(ComposerSettingsTarget.PREVIEW_ISSUE_KEY, reader.getStringExtra(PurplePresenterActivity.EXTRA_CONTENT_ID));
        assertTrue(reader.getBooleanExtra("EXTRA_PREVIEW_CONTENT", false));
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, ContentPackageStore.getInstance(AppFixture.app()).getPackageState("composerConnectIssue", 1));
        assertEquals("[Cover]", ReaderTest.pages(reader));
    }

    @Test
    public void contentUrlIsKeptWhenAbsoluteJoinedToTheComposerWhenRelativeAndTheDefaultBundleWhenEmpty() {
        final ResolvedServiceInfo composer = new ResolvedServiceInfo("Desk", "127.0.0.1", 8080);
        final ContentBundle content = new ContentBundle();
        content.setUrl("https://cdn.localhost/n1/pages.pdf");
        assertEquals("https://cdn.localhost/n1/pages.pdf", ComposerConnectUtil.INSTANCE.getIssueContentUrl(composer, content));
        content.setUrl("bundles/n1 pages.pkar");
        assertEquals("http://127.0.0.1:8080/bundles/n1%20pages.pkar", ComposerConnectUtil.INSTANCE.getIssueContentUrl(composer, content));
        content.setUrl("");
        assertEquals("http://127.0.0.1:8080/content.pkar", ComposerConnectUtil.INSTANCE.getIssueContentUrl(composer, content));
        content.setUrl(null);
        assertEquals("http://127.0.0.1:8080/content.pkar", ComposerConnectUtil.INSTANCE.getIssueContentUrl(composer, content));
    }

    /** The composer list, on Wi-Fi. */
    private ListView composerList() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        final ComposerConnectActivity activity = open(true);
        AppFixture.await(() -> activity.findViewById(R.id.list_composers) != null);
        return activity.findViewById(R.id.list_composers);
    }

    private static ShadowNsdManager nsd() {
        return Shadow.extract(AppFixture.app().getSystemService(Context.NSD_SERVICE));
    }

    /** Plays the network: a composer service of the name is announced. */
    static NsdServiceInfo announce(final String name) {
        final NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(name);
        service.setServiceType(ComposerSettingsTarget.SERVICE_TYPE);
        for (final NsdManager.DiscoveryListener listener : nsd().getDiscoveryListeners(ComposerSettingsTarget.SERVICE_TYPE)) {
            listener.onServiceFound(service);
        }
        return service;
    }

    /** Plays the network: the service resolves to this machine, at the port. */
    static void resolve(final NsdServiceInfo service, final int port) {
        service.setHost(InetAddress.getLoopbackAddress());
        service.setPort(port);
        for (final NsdManager.ResolveListener listener : nsd().getResolveListeners(service)) {
            listener.onServiceResolved(service);
        }
    }
}
