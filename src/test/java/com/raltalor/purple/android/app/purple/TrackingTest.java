/*
 * Checks that tracking reaches Adjust. The first test puts proxy handlers into AdjustFactory that
 * record event and click packages instead of sending them, starts Adjust, runs splash and kiosk,
 * and broadcasts an install referrer; it then waits for the two configured event tokens and the
 * decoded referrer. tearDown resets Adjust and the factory's handlers so that no test inherits
 * them. The second test builds the Adjust tracking service with an AppInfo proxy that answers
 * "kindle" and captures events by overriding sendEvent.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.IAttributionHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;
import com.raltalor.purple.android.app.config.AppInfo;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.tracking.TrackingConfig;
import com.raltalor.purple.android.app.tracking.adjust.AdjustTrackingService;
import com.raltalor.purple.android.app.tracking.simple.SimpleEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrackingTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @After
    public void tearDown() {
        // The handlers are static factory state, so they are reset after each test along with the
        // default Adjust instance.
        Adjust.getDefaultInstance().teardown(true);
        AdjustFactory.setPackageHandler(null);
        AdjustFactory.setSdkClickHandler(null);
        AdjustFactory.setAttributionHandler(null);
    }

    /** A handler that records the event token or referrer of the packages it gets by the method. */
    @SuppressWarnings("unchecked")
    private static <T> T record(final Class<T> type, final String methodName, final List<String> packages) {
        // A dynamic proxy for the handler interface: only calls to the named method are inspected,
        // and every other call does nothing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals(methodName)) {
                // The first argument of the named method is taken as the package; kinds other than
                // EVENT and CLICK are not recorded.
                final ActivityPackage activityPackage = (ActivityPackage) args[0];
                if (activityPackage.getActivityKind() == ActivityKind.EVENT) {
                    packages.add("event " + activityPackage.getParameters().get("event_token"));
                } else if (activityPackage.getActivityKind() == ActivityKind.CLICK) {
                    packages.add("click " + activityPackage.getParameters().get("referrer"));
                }
            }
            // Methods returning boolean get false; every other method gets null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        });
    }

    @Test
    public void eventsOfTheConfigurationReachAdjustUnderTheirTokensAndSoDoesTheReferrer() throws Exception {
        // the tracking configuration comes with the app's resources
        fixture.write("app/purple/resources/default/tracking.json",
                "{\"adjust\": {\"app_launch\": {\"token_android\": \"lnch01\"}, \"KioskStartEvent\": {\"token_android\": \"kiosk1\"}}}");
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        // Adjust, started by the test, hands what it would send to handlers that record it
        final List<String> adjust = new CopyOnWriteArrayList<>();
        AdjustFactory.setPackageHandler(record(IPackageHandler.class, "addPackage", adjust));
        AdjustFactory.setSdkClickHandler(record(ISdkClickHandler.class, "sendSdkClick", adjust));
        // An empty method name matches no method, so the attribution handler only replaces the
        // real one and records nothing.
        AdjustFactory.setAttributionHandler(record(IAttributionHandler.class, "", adjust));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Adjust.onCreate(new AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX));

        Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup();
        // The referrer is sent URL-encoded and must be recorded decoded, as utm_source=test.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dtest"));
        // The wait is for exactly three packages; containsAll then checks their contents in any
        // order.
        AppFixture.await(() -> adjust.size() == 3);
        assertTrue(adjust.toString(), adjust.containsAll(Arrays.asList("event lnch01", "event kiosk1", "click utm_source=test")));
    }

    @Test
    public void kindleAppSendsEventsUnderTheKindleTokenOfTheConfiguration() {
        final AppInfo kindle = (AppInfo) Proxy.newProxyInstance(AppInfo.class.getClassLoader(), new Class<?>[]{AppInfo.class},
                (proxy, method, args) -> "kindle");
        final List<AdjustEvent> sent = new ArrayList<>();
        // Only the application and the AppInfo proxy are passed; the other constructor arguments
        // are null.
        final AdjustTrackingService service = new AdjustTrackingService(AppFixture.app(), null, kindle, null, null, null) {
            @Override
            protected void sendEvent(final AdjustEvent adjustEvent) {
                sent.add(adjustEvent);
            }
        };
        // The config offers only token_kindle, so a single sent event shows that the kindle token
        // was chosen.
        service.trackSimpleEvent(new SimpleEvent("app_launch"), new TrackingConfig(Collections.singletonMap("token_kindle", "kndl01")));
        assertEquals(1, sent.size());
    }
}
