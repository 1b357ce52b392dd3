package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private AppFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new AppFixture(data.getRoot());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void appStartsIntoTheKioskHome() throws Exception {
        final PurpleApplication app = AppFixture.app();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFixture.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(PurpleKioskActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
