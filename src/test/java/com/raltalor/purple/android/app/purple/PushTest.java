/*
 * Checks push registration and push display through the running app. Once the app has initialized,
 * the device's registration file in the fixture's data directory must hold the current Firebase
 * token and the app id "purple". After the instance id is deleted and the refresh listener runs,
 * the file must be rewritten with the new token. A data message is then fed straight to the
 * messaging service, and the first posted notification must show the message text and carry a
 * content intent that targets RoutingActivity with the message's url as data.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.push.FcmInstanceIdListener;
import com.raltalor.purple.android.app.purple.push.FcmIntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void tokenIsRegisteredAgainWhenRefreshedAndMessagesAreShown() throws Exception {
        final PurpleApplication app = AppFixture.app();
        AppFixture.awaitInitialization();
        // The file is named by the device id, so it can only be resolved once initialization has
        // given the identity manager an id, e.g. push/<deviceId>.properties under fixture.data.
        final File registration = new File(fixture.data, "push/" + app.identityManagerProvider.get().getDeviceId() + ".properties");
        AppFixture.await(() -> FirebaseInstanceId.getInstance().getToken().equals(read(registration).getProperty("token")));
        assertEquals("purple", read(registration).getProperty("appId"));

        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(FcmInstanceIdListener.class).create().get().onTokenRefresh();
        // The token is read only after the refresh, so the wait compares the file against whatever
        // token the refresh produced and registered.
        final String token = FirebaseInstanceId.getInstance().getToken();
        AppFixture.await(() -> token.equals(read(registration).getProperty("token")));

        Robolectric.buildService(FcmIntentService.class).create().get().onMessageReceived(new RemoteMessage.Builder("server")
                .addData("title", "News").addData("message", "A new issue").addData("url", "purple://kiosk/issue/n1/open").build());
        final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("A new issue", shadowOf(notification).getContentText());
        final Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RoutingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("purple://kiosk/issue/n1/open", open.getDataString());
    }

    /**
     * Returns empty Properties while the file does not exist yet, so the polling conditions see a
     * null token and keep waiting instead of failing; a file that exists but cannot be read turns
     * into an IllegalStateException.
     */
    private static Properties read(final File file) {
        final Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return properties;
    }
}
