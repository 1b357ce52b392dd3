package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsTarget;
import com.raltalor.purple.android.app.purple.connect.composer.NoConnectivityFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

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
}
