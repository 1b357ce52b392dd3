package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's server (the stubs/ server, on the port of the app's settings) with a data folder of
 * an app and a kiosk; the app itself is started by the first use of the application, which the
 * tests delay (LazyApplication) until their data is written.
 */
class AppFixture {

    final File data;
    final StubServer server;

    AppFixture(final File data) throws Exception {
        this.data = data;
        write("app/purple.properties", "appUrl=http://localhost/purple\nsettings.feedback_enabled=true\n");
        write("kiosk/news/publication.properties", "displayName=News\n");
        write("kiosk/news/n1/issue.properties", "name=n1\ndisplayName=Monday\n");
        write("kiosk/news/n1/pages.pdf", "pages of n1");
        server = StubServer.start(data, 8080);
    }

    void stop() {
        server.stop();
    }

    void write(final String path, final String content) throws Exception {
        final File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the app: Android creates the application. */
    static PurpleApplication app() {
        return (PurpleApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds. */
    static void await(final BooleanSupplier condition) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
