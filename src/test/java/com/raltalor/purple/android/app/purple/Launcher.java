package com.raltalor.purple.android.app.purple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerSettingsTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * Starts the app, doing Android's part and no more: Android has created the application (the
 * manifest's), this starts the launcher activity of the manifest, or the given link through the
 * activity the manifest routes it to, and each activity the app starts in turn (an intent for an
 * activity of the stack as its flags and launch mode say); it restarts the activity below one that
 * finishes, draws the top screen on each pass of the main looper, as a device draws its frames,
 * then prints what the screen shows (the texts of the view tree, of the dialogs on top and of the
 * notifications) and saves it as a PNG.
 * The services the app binds are created by the host (robolectric.bindRealServices, see pom.xml).
 *
 * <pre>
 * mvn -q test -Dtest=Launcher [-Dlink=purple://kiosk/open] [-Dseconds=10] [-Dpng=target/screen.png] [-Dtap=News: Monday,OK]
 *     [-Dwifi=true] [-Dcomposer=8080] [-Dpush=title|message|url] [-Dexternal=true]
 * </pre>
 * Each text of -Dtap is tapped in turn once the app has settled (the view, list item or dialog
 * button showing it, one that takes clicks first), then the app runs again and the screen is
 * printed again; "hint=text" types the text into the field showing the hint, a link is started as
 * -Dlink is. -Dpush delivers a push message to the app's messaging service once the app has
 * settled. -Dexternal starts the app on a device whose external storage is mounted.
 * The app talks to the server of its settings: the stubs/ server on this machine, port 8080.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    private enum State { CREATED, RESUMED, STOPPED }

    private Application app;
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<ActivityController<? extends Activity>, State> states = new HashMap<>();
    private final NsdServiceInfo composer = new NsdServiceInfo();
    private final Set<Object> answered = new HashSet<>();
    private final Bitmap frame = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);

    {
        composer.setServiceName("Composer");
        composer.setServiceType(ComposerSettingsTarget.SERVICE_TYPE);
    }

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("external")) {
            // the external storage is mounted when the app starts, its app folders exist (as on a device)
            ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(null), Environment.MEDIA_MOUNTED);
            for (final File storage : ContextCompat.getExternalFilesDirs(RuntimeEnvironment.getApplication(), null)) {
                new File(storage, "content").mkdirs();
            }
        }
        app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("wifi")) {
            // the device is on Wi-Fi; the system tells the app (a sticky broadcast, as a device does)
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        final String link = System.getProperty("link", "");
        start(link.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : linkIntent(link));
        run(Integer.getInteger("seconds", 10));
        show(activities.peek());
        final String push = System.getProperty("push", "");
        if (!push.isEmpty()) {
            push(push.split("\\|", -1));
            run(Integer.getInteger("seconds", 10));
            show(activities.peek());
        }
        for (final String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                tap(text);
                run(Integer.getInteger("seconds", 10));
                show(activities.peek());
            }
        }
    }

    private Intent linkIntent(final String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
    }

    /** The push service delivers the message (title, message, url) to the app's messaging service. */
    private void push(final String[] parts) throws Exception {
        final ResolveInfo resolved = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        System.out.println("> push to " + resolved.serviceInfo.name);
        final RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName());
        final String[] keys = {"title", "message", "url"};
        for (int i = 0; i < parts.length && i < keys.length; i++) {
            message.addData(keys[i], parts[i]);
        }
        @SuppressWarnings("unchecked")
        final Class<? extends FirebaseMessagingService> type = (Class<? extends FirebaseMessagingService>) Class.forName(resolved.serviceInfo.name);
        final ServiceController<? extends FirebaseMessagingService> service = Robolectric.buildService(type).create();
        service.get().onMessageReceived(message.build());
        service.destroy();
    }

    /** Lets the app run: the main looper, each activity it starts or finishes, and a frame drawn on each pass. */
    private void run(final int seconds) throws Exception {
        final long end = System.currentTimeMillis() + 1000L * seconds;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (Integer.getInteger("composer") != null) {
                playComposer(Integer.getInteger("composer"));
            }
            // the host hands the started intents back newest first: start them in the order the app started them
            final Deque<Intent> started = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.push(next);
            }
            while (!started.isEmpty()) {
                start(started.pop());
            }
            for (final Iterator<ActivityController<? extends Activity>> i = activities.iterator(); i.hasNext(); ) {
                final ActivityController<? extends Activity> controller = i.next();
                if (controller.get().isFinishing()) {
                    destroy(controller);
                    i.remove();
                }
            }
            // the activity below one that finished comes back
            final ActivityController<? extends Activity> top = activities.peek();
            if (top != null && states.get(top) == State.STOPPED) {
                top.restart().resume();
                states.put(top, State.RESUMED);
            }
            if (top != null) {
                draw(top.get().getWindow().getDecorView());
            }
            Thread.sleep(50);
        }
    }

    /** Lays out the screen and draws it, as a device draws a frame. */
    private void draw(final View view) {
        layOut(view, View.MeasureSpec.EXACTLY);
        view.draw(new Canvas(frame));
    }

    private static void layOut(final View view, final int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, mode), View.MeasureSpec.makeMeasureSpec(1280, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Destroys the activity from the state it is in, as Android does when it finished. */
    private void destroy(final ActivityController<? extends Activity> controller) {
        final State state = states.remove(controller);
        if (state == State.RESUMED) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /**
     * Taps the view showing the text (in the dialogs on top first, then on the screen; one that takes
     * clicks before one that doesn't), types into the field showing the hint before "=", or starts the link.
     */
    private void tap(final String text) throws Exception {
        if (text.matches("(purple[^:/]*://|pkapp:|pkitem:)\\S*")) {
            System.out.println("> link " + text);
            start(linkIntent(text));
            return;
        }
        final List<View> roots = new ArrayList<>();
        for (final Dialog dialog : shownDialogs()) {
            layOut(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST);
            roots.add(0, dialog.getWindow().getDecorView());
        }
        if (activities.peek() != null) {
            roots.add(activities.peek().get().getWindow().getDecorView());
        }
        final List<View> found = new ArrayList<>();
        final int equals = text.indexOf('=');
        if (equals > 0) {
            final String hint = text.substring(0, equals);
            for (final View root : roots) {
                find(root, view -> view instanceof TextView && ((TextView) view).getHint() != null
                        && hint.contentEquals(((TextView) view).getHint()), found);
            }
            if (!found.isEmpty()) {
                System.out.println("> type \"" + text.substring(equals + 1) + "\" into \"" + hint + "\"");
                ((TextView) found.get(0)).setText(text.substring(equals + 1));
                return;
            }
        }
        for (final View root : roots) {
            find(root, view -> shows(view, text), found);
        }
        for (final View view : found) {
            if (click(view)) {
                System.out.println("> tap \"" + text + "\"");
                return;
            }
        }
        if (!found.isEmpty()) {
            System.out.println("> tap \"" + text + "\"");
            found.get(0).performClick();
            return;
        }
        System.out.println("> nothing shows \"" + text + "\"");
    }

    /** Clicks the view, or the list item or parent of it that takes clicks; false if none does. */
    private static boolean click(final View found) {
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            final ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>) parent;
                final int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return true;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private static boolean shows(final View view, final String text) {
        return view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription());
    }

    /** The first visible view showing the text, in the tree of the view. */
    static View find(final View view, final String text) {
        final List<View> found = new ArrayList<>();
        find(view, shown -> shows(shown, text), found);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The visible views that the test accepts, in the tree of the view. */
    private static void find(final View view, final Predicate<View> test, final List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (test.test(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), test, found);
            }
        }
    }

    private static List<Dialog> shownDialogs() {
        final List<Dialog> shown = new ArrayList<>();
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /**
     * Plays the local network: a composer on this machine (the stubs/ server at the port) announces
     * itself to the app's composer discovery and resolves to this machine when the app asks.
     */
    private void playComposer(final int port) {
        final ShadowNsdManager nsd = Shadow.extract(app.getSystemService(Context.NSD_SERVICE));
        final List<NsdManager.DiscoveryListener> discovering = nsd.getDiscoveryListeners(ComposerSettingsTarget.SERVICE_TYPE);
        final List<NsdManager.ResolveListener> resolving = nsd.getResolveListeners(composer);
        final List<Object> listeners = new ArrayList<>();
        listeners.addAll(discovering != null ? discovering : Collections.emptyList());
        listeners.addAll(resolving != null ? resolving : Collections.emptyList());
        answered.retainAll(listeners);
        for (final Object listener : listeners) {
            if (!answered.add(listener)) {
                continue;
            }
            if (listener instanceof NsdManager.DiscoveryListener) {
                ((NsdManager.DiscoveryListener) listener).onServiceFound(composer);
            } else {
                composer.setHost(InetAddress.getLoopbackAddress());
                composer.setPort(port);
                ((NsdManager.ResolveListener) listener).onServiceResolved(composer);
            }
        }
    }

    /**
     * Starts the activity of the intent as Android does for its flags and the activity's launch mode:
     * CLEAR_TASK finishes the activities of the stack, CLEAR_TOP those above the one of its class, and
     * a single-top activity on top gets the intent (restarted first if it was stopped).
     */
    @SuppressWarnings("unchecked")
    private void start(final Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            final ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                System.out.println("> outside the app: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
                return;
            }
            intent.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        final String name = intent.getComponent().getClassName();
        final boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        final ActivityController<? extends Activity> running = running(name);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) {
                destroy(activities.pop());
            }
        } else if (running != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // the activities above the one of the class finish; it too, unless it is single-top and gets the intent
            while (activities.peek() != running) {
                destroy(activities.pop());
            }
            if (!singleTop) {
                destroy(activities.pop());
            }
        }
        final ActivityController<? extends Activity> top = activities.peek();
        if (singleTop && running != null && running == top) {
            System.out.println("> " + top.get().getClass().getSimpleName() + " gets " + intent);
            if (states.get(top) == State.STOPPED) {
                top.newIntent(intent).restart().resume();
            } else {
                top.pause().newIntent(intent).resume();
            }
            states.put(top, State.RESUMED);
            return;
        }
        // the activity on top is paused, and stopped once the new one shows (resumed if it finished in onCreate, as on a device)
        final boolean pause = top != null && states.get(top) == State.RESUMED && !top.get().isFinishing();
        if (pause) {
            top.pause();
        }
        final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        System.out.println("> " + type.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            states.put(controller, State.CREATED);
            if (pause) {
                top.resume();
            }
        } else {
            controller.start().postCreate(null).resume().visible();
            states.put(controller, State.RESUMED);
            if (pause) {
                top.stop();
                states.put(top, State.STOPPED);
            }
        }
        activities.push(controller);
    }

    /** The activity of the class in the stack, nearest the top, that has not finished; null if none. */
    private ActivityController<? extends Activity> running(final String name) {
        for (final ActivityController<? extends Activity> controller : activities) {
            if (controller.get().getClass().getName().equals(name) && !controller.get().isFinishing()) {
                return controller;
            }
        }
        return null;
    }

    private void show(final ActivityController<? extends Activity> controller) throws Exception {
        if (controller == null) {
            System.out.println("No activity is shown.");
            return;
        }
        final Activity activity = controller.get();
        final View screen = activity.getWindow().getDecorView();
        layOut(screen, View.MeasureSpec.EXACTLY);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(screen, "  ");
        for (final Dialog dialog : shownDialogs()) {
            layOut(dialog.getWindow().getDecorView(), View.MeasureSpec.AT_MOST);
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        for (final Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        final File png = new File(System.getProperty("png", "target/screen.png"));
        try {
            draw(screen);
            try (OutputStream out = new FileOutputStream(png)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png);
        } catch (final RuntimeException | LinkageError e) {
            System.out.println("No PNG: " + e);
        }
    }

    private static void print(final View view, final String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            // the host draws no web page: its url stands for it
            System.out.println(indent + "[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
