/*
 * Checks the installation's identity and how the app handles errors that reach RxJava's global
 * handler. The device id survives a new identity object, which reads the stored id, but a set
 * ANDROID_ID takes its place. The server can block the installation by its id. Undelivered
 * IOExceptions and composite errors go no further, while an IllegalStateException reaches the
 * thread's uncaught-exception handler.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.commons.preferences.PlainPreferences;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IdentityTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void deviceIdIsKeptAndNamesTheInstallationToTheServer() throws Exception {
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        final String deviceId = app.identityManagerProvider.get().getDeviceId();
        assertNotNull(deviceId);
        // a new identity of the installation reads the stored id; a usable ANDROID_ID wins
        final DeviceIdentity_Factory identities = DeviceIdentity_Factory.create(() -> app,
                () -> new PlainPreferences(app.getResources(), PreferenceManager.getDefaultSharedPreferences(app)), () -> null);
        assertEquals(deviceId, identities.get().getDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Once ANDROID_ID is set, it is used as the device id in place of the stored one.
        assertEquals("0123456789abcdef", identities.get().getDeviceId());

        // the auth interceptor names the app and the installation: the server blocks this one
        fixture.write("app/purple.properties", "blockedDevices=other," + deviceId + "\n");
        // The server answers FORBIDDEN only if the request carries this device id, since it
        // appears in the blocked list.
        assertEquals(AppGuardResponseCode.FORBIDDEN, app.statusManagerProvider.get().checkStatus().blockingFirst().getResponseCode());
    }

    @Test
    public void rxErrorsNobodyReceivesAreLoggedAndProgrammingErrorsRaised() {
        AppFixture.app();
        final Thread thread = Thread.currentThread();
        final Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        final List<Throwable> raised = new ArrayList<>();
        // The current thread's handler is replaced to collect whatever RxJava raises. The finally
        // block puts the original handler back.
        thread.setUncaughtExceptionHandler((t, e) -> raised.add(e));
        try {
            final IllegalStateException state = new IllegalStateException();
            RxJavaPlugins.onError(new IOException());
            RxJavaPlugins.onError(new CompositeException(new RuntimeException(), new RuntimeException()));
            RxJavaPlugins.onError(state);
            // Of the three errors, only the IllegalStateException reaches the handler. The
            // IOException and the composite of RuntimeExceptions do not.
            assertEquals(1, raised.size());
            assertSame(state, raised.get(0));
        } finally {
            thread.setUncaughtExceptionHandler(handler);
        }
    }
}
