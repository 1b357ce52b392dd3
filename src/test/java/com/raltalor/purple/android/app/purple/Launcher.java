package com.raltalor.purple.android.app.purple;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNsdManager;

/**
 * Starts the app, doing Android's part and no more: Android has created the application (the
 * manifest's), this starts the launcher activity of the manifest, or the given link through the
 * activity the manifest routes it to, and each activity the app starts in turn; it lets the main
 * looper run, then prints what the screen shows (the texts of the view tree) and saves it as a PNG.
 * The services the app binds are created by the host (robolectric.bindRealServices, see pom.xml).
 *
 * <pre>
 * mvn -q test -Dtest=Launcher [-Dlink=purple://kiosk/open] [-Dseconds=10] [-Dpng=target/screen.png] [-Dtap=News: Monday,OK]
 *     [-Dwifi=true] [-Dcomposer=8080]
 * </pre>
 * The texts of a dialog shown on top of the activity are printed after the screen's. Each text of
 * -Dtap is tapped in turn once the app has settled (the view, list item or dialog button showing it),
 * then the app runs again and the screen is printed again.
 * The app talks to the server of its settings: the stubs/ server on this machine, port 8080.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final NsdServiceInfo composer = new NsdServiceInfo();
    private final Set<Object> answered = new HashSet<>();

    {
        composer.setServiceName("Composer");
        composer.setServiceType(ComposerSettingsTarget.SERVICE_TYPE);
    }

    @Test
    public void launch() throws Exception {
        if (Boolean.getBoolean("wifi")) {
            // the device is on Wi-Fi; the system tells the app (a sticky broadcast, as a device does)
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        final String link = System.getProperty("link", "");
        start(link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName()));
        run(Integer.getInteger("seconds", 10));
        show(activities.peek());
        for (final String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                tap(text);
                run(Integer.getInteger("seconds", 10));
                show(activities.peek());
            }
        }
    }

    /** Lets the app run: the main looper, and each activity it starts or finishes. */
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
                    controller.pause().stop().destroy();
                    i.remove();
                }
            }
            Thread.sleep(50);
        }
    }

    /** Taps the view showing the text: in the dialogs on top first, then on the screen. */
    private void tap(final String text) {
        final List<View> roots = new ArrayList<>();
        for (final Dialog dialog : shownDialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        if (activities.peek() != null) {
            roots.add(activities.peek().get().getWindow().getDecorView());
        }
        for (final View root : roots) {
            final View found = find(root, text);
            if (found != null) {
                System.out.println("> tap \"" + text + "\"");
                for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                    final ViewParent parent = view.getParent();
                    if (parent instanceof AdapterView) {
                        final AdapterView<?> list = (AdapterView<?>) parent;
                        final int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                        return;
                    }
                    if (view.hasOnClickListeners()) {
                        view.performClick();
                        return;
                    }
                }
                found.performClick();
                return;
            }
        }
        System.out.println("> nothing shows \"" + text + "\"");
    }

    /** The visible view showing the text, in the tree of the view. */
    static View find(final View view, final String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Starts the activity of the intent, or hands the intent to the one on top of the stack. */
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
        final ActivityController<? extends Activity> top = activities.peek();
        if (top != null && top.get().getClass().getName().equals(intent.getComponent().getClassName())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            System.out.println("> " + top.get().getClass().getSimpleName() + " gets " + intent);
            top.pause().newIntent(intent).resume();
            return;
        }
        if (top != null && !top.get().isFinishing()) {
            top.pause().stop();
        }
        final Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("> " + type.getSimpleName() + (intent.getData() != null ? " " + intent.getData() : ""));
        // an activity that finishes in onCreate is not started (as on a device)
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        activities.push(controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible());
    }

    private static void show(final ActivityController<? extends Activity> controller) throws Exception {
        if (controller == null) {
            System.out.println("No activity is shown.");
            return;
        }
        final Activity activity = controller.get();
        final View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(screen, "  ");
        for (final Dialog dialog : shownDialogs()) {
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        final File png = new File(System.getProperty("png", "target/screen.png"));
        try {
            final Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
