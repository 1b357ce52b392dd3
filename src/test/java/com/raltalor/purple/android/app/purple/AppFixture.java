package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The app's server (the stubs/ server, on the port of the app's settings) with a data folder of
 * an app and a kiosk. The app itself starts at the first use of the application, which the tests
 * delay (LazyApplication) until their data is written. A test rule: each test gets its own data folder
 * and server.
 */
class AppFixture extends TemporaryFolder {

    File data;
    StubServer server;

    @Override
    protected void before() throws Throwable {
        super.before();
        data = getRoot();
        newProcess();
        write("app/purple.properties", "appUrl=http://localhost/purple\n");
        write("kiosk/news/publication.properties", "displayName=News\n");
        write("kiosk/news/n1/issue.properties", "name=n1\ndisplayName=Monday\n");
        write("kiosk/news/n1/pages.pdf", "pages of n1");
        server = StubServer.start(data, 8080);
    }

    /**
     * The activity counters are the process's: a test's app starts with none, whatever activities
     * the tests before it left.
     */
    static void newProcess() throws Exception {
        for (final String counter : new String[]{"createCount", "startCount", "resumeCount"}) {
            final Field field = TrackingAppCompatActivity.class.getDeclaredField(counter);
            field.setAccessible(true);
            ((AtomicInteger) field.get(null)).set(0);
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
        super.after();
    }

    void write(final String path, final String content) throws Exception {
        final File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** Android creates the application (the app starts, if it has not). */
    static PurpleApplication app() {
        return (PurpleApplication) RuntimeEnvironment.getApplication();
    }

    /** Waits for the app's initialization; returns its failure, or null. */
    static Throwable awaitInitialization() throws InterruptedException {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        app().initializationManager.awaitInitialization().subscribe(() -> outcome.set("done"), outcome::set);
        await(() -> outcome.get() != null);
        return outcome.get() instanceof Throwable ? (Throwable) outcome.get() : null;
    }

    /** Waits for the next activity the app starts. */
    static Intent nextStartedActivity() throws InterruptedException {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs the main looper (its clock too, for the delayed tasks) until the condition holds. */
    static void await(final BooleanSupplier condition) throws InterruptedException {
        final long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
