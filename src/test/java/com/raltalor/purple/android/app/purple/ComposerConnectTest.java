package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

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
}
