/*
 * Drives the app menu end to end under Robolectric, with the AppFixture rule giving each test its
 * own data folder and stub server. startKiosk starts the app, waits for initialization, runs the
 * splash screen and builds the kiosk activity from the intent the splash screen starts. Tests find
 * rows by their text through row and texts, which first measure and lay out a RecyclerView so its
 * children exist. Tests wait on asynchronous results with AppFixture.await, using drawn to advance
 * the drawer's animation. The menu's urls, settings, about screen, content move between storages,
 * immersive action bar, downloaded menu and its filters are covered.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.MenuController;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.menu.PurpleAppMenuManager;
import com.raltalor.purple.android.app.purple.settings.ConfirmMoveDialog;
import com.raltalor.purple.android.app.purple.settings.InsufficientSpaceDialog;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.ContentPackageStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app menu: its source (the downloaded app_menu.xml, else the shipped default), its filters and
 * the drawer of the kiosk activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppMenuTest {

    /**
     * A menu in the downloaded form with the header "News app" and four entries. The last test
     * writes it as the default resource, where the disabled feedback and bookmarks and the hidden
     * manager entry leave only Home shown.
     */
    private static final String MENU = "<appmenu><header>News app</header><navigation id=\"appmenu\">"
            + "<item title=\"Home\" url=\"purple://kiosk/open\"/><item title=\"Feedback\" url=\"purple://app/feedback/mail/open\"/>"
            + "<item title=\"Manager\" url=\"purple://app/manager/connect/open\"/><item title=\"Bookmarks\" url=\"purple://app/bookmarks/open\"/>"
            + "</navigation></appmenu>";

    /**
     * JUnit runs the fixture's before (fresh data folder, properties, stub server) and after
     * (server stopped) around each test.
     */
    @Rule
    public final AppFixture fixture = new AppFixture();

    @Test
    public void drawerShowsTheMenuOpensAndClosesByUrlAndRunsATappedEntry() throws Exception {
        final PurpleKioskActivity kiosk = startKiosk();
        final DrawerLayout drawer = kiosk.findViewById(R.id.drawer);
        // The rows arrive asynchronously, so the test waits until "Kiosk" is among them before
        // reading the list.
        AppFixture.await(() -> kiosk.findViewById(R.id.recycler_appmenu) != null && texts(kiosk.findViewById(R.id.recycler_appmenu)).contains("Kiosk"));
        final RecyclerView rows = kiosk.findViewById(R.id.recycler_appmenu);
        // With no menu downloaded, the rows are the "Purple" header followed by the default
        // entries, in this order.
        assertEquals("[Purple, Kiosk, Feedback, Settings, About]", texts(rows).toString());

        final ActionUrlManager urls = AppFixture.app().kioskContext.getActionUrlManager();
        assertTrue(urls.handleActionUrl("purple://app/menu/open"));
        // drawn is part of the condition so that each poll draws a frame and the drawer's
        // animation advances; drawn always returns true, so only the drawer state decides.
        AppFixture.await(() -> drawn(kiosk) && drawer.isDrawerOpen(Gravity.START));
        // Opening a drawer that is already open returns false.
        assertFalse("open twice", urls.handleActionUrl("purple://app/menu/open"));
        assertTrue(urls.handleActionUrl("purple://app/menu/toggle"));
        AppFixture.await(() -> drawn(kiosk) && !drawer.isDrawerOpen(Gravity.START));
        assertTrue(urls.handleActionUrl("purple://app/menu/toggle"));
        AppFixture.await(() -> drawn(kiosk) && drawer.isDrawerOpen(Gravity.START));

        // the kiosk's entry: its url runs, the menu closes and the entry is the marked one
        row(rows, "Kiosk").performClick();
        assertEquals(PurpleKioskActivity.class.getName(), AppFixture.nextStartedActivity().getComponent().getClassName());
        AppFixture.await(() -> drawn(kiosk) && !drawer.isDrawerOpen(Gravity.START));
        // The activated state marks the current entry; it is set asynchronously, so the test waits
        // for it.
        AppFixture.await(() -> row(rows, "Kiosk").isActivated());
        assertFalse(row(rows, "Feedback").isActivated());

        // Empties the queue of started activities so that the next nextStartedActivity returns the
        // settings intent, not one left by the kiosk's url. The empty body is meant.
        while (shadowOf(AppFixture.app()).getNextStartedActivity() != null) {
            // the kiosk's screens, started by its url
        }
        // The result is not checked here; this only reopens the drawer so the Settings row can be
        // tapped.
        urls.handleActionUrl("purple://app/menu/open");
        row(rows, "Settings").performClick();
        final Intent settings = AppFixture.nextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        AppFixture.await(() -> drawn(kiosk) && !drawer.isDrawerOpen(Gravity.START));

        // the settings and about screens also by their urls (a downloaded menu's entries)
        assertTrue(urls.handleActionUrl("pkapp:action/openSettings"));
        assertEquals(SettingsActivity.class.getName(), AppFixture.nextStartedActivity().getComponent().getClassName());
        assertTrue(urls.handleActionUrl("purple://app/info/open"));
        assertEquals(AppInfoActivity.class.getName(), AppFixture.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsFromTheMenuShowTheSettingsAndKeepAChange() throws Exception {
        final PurpleKioskActivity kiosk = startKiosk();
        AppFixture.await(() -> kiosk.findViewById(R.id.recycler_appmenu) != null && texts(kiosk.findViewById(R.id.recycler_appmenu)).contains("Settings"));
        row(kiosk.findViewById(R.id.recycler_appmenu), "Settings").performClick();
        final Intent intent = AppFixture.nextStartedActivity();
        // A second activity is built from the same intent after this one is destroyed, so the
        // switch's state there can only come from the preference store.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        final View tracking = row(settings.get(), "Usage statistics");
        final SwitchCompat trackingSwitch = ViewUtils.findView(tracking, android.support.v7.preference.R.id.switchWidget);
        // Tracking is on before any change.
        assertTrue(trackingSwitch.isChecked());
        tracking.performClick();
        // The default passed here is true, so false proves that the tap stored false.
        assertFalse(settings.get().preferenceStore.getBoolean(R.string.pref_tracking_enabled, true));

        settings.pause().stop().destroy();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        final SwitchCompat kept = ViewUtils.findView(row(settings.get(), "Usage statistics"), android.support.v7.preference.R.id.switchWidget);
        assertFalse(kept.isChecked());
    }

    @Test
    public void aboutFromTheMenuShowsTheAppsNameVersionsAndLicences() throws Exception {
        final PurpleKioskActivity kiosk = startKiosk();
        AppFixture.await(() -> kiosk.findViewById(R.id.recycler_appmenu) != null && texts(kiosk.findViewById(R.id.recycler_appmenu)).contains("About"));
        row(kiosk.findViewById(R.id.recycler_appmenu), "About").performClick();
        final AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class, AppFixture.nextStartedActivity()).setup().get();
        assertEquals("Purple", ((TextView) about.findViewById(R.id.txt_app_name)).getText().toString());
        final String versions = ((TextView) about.findViewById(R.id.txt_versions)).getText().toString();
        // The versions text starts with the package name, ": 1.0" and a newline, then gives a
        // Kiosk line and an Adjust entry.
        assertTrue(versions, versions.startsWith(AppFixture.app().getPackageName() + ": 1.0\n") && versions.contains("Kiosk: 1.0 (") && versions.contains("Adjust"));
        final String licences = ((TextView) about.findViewById(R.id.txt_licenses)).getText().toString();
        assertTrue(licences, licences.contains("Retrofit") && licences.contains("Simple XML") && licences.contains("Adjust SDK"));
    }

    @Test
    public void contentMovesBetweenStoragesOnlyWhereItFits() throws Exception {
        // the external storage is mounted before the app starts (its content store takes the storages mounted then), and
        // the storages' folders exist, as on a device
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(null), Environment.MEDIA_MOUNTED);
        // getExternalFilesDirs gives one folder per storage. mkdirs returns true only if the
        // folder did not exist, so each content folder is new.
        for (final File storage : ContextCompat.getExternalFilesDirs(AppFixture.app(), null)) {
            assertTrue(new File(storage, "content").mkdirs());
        }
        final PurpleKioskActivity kiosk = startKiosk();
        final ContentPackageStore store = ContentPackageStore.getInstance(AppFixture.app());
        // The test needs at least two storages: the first is the source and the second the
        // destination of the move.
        final List<StoragePath> paths = store.observeStoragePaths().toList().blockingGet();
        final File bundle = fixture.newFile("bundle.pdf");
        // An expected size of 100 fits on the destination, so the move is allowed.
        assertTrue(store.addLocalPackage(paths.get(0), issue("n1", 100), bundle).blockingGet());
        AppFixture.await(() -> kiosk.findViewById(R.id.recycler_appmenu) != null && texts(kiosk.findViewById(R.id.recycler_appmenu)).contains("Settings"));
        row(kiosk.findViewById(R.id.recycler_appmenu), "Settings").performClick();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, AppFixture.nextStartedActivity()).setup().get();
        final Button button = row(settings, "Storage management").findViewById(R.id.btn_move_content);
        // The button enables once the settings screen sees content on the source.
        AppFixture.await(() -> button.isEnabled());

        button.performClick();
        AppFixture.await(() -> settings.getSupportFragmentManager().findFragmentByTag(ConfirmMoveDialog.TAG) != null);
        final AlertDialog confirm = (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(ConfirmMoveDialog.TAG)).getDialog();
        // The positive button confirms the move; the package then appears at the destination and
        // leaves the source.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.await(() -> store.getPackages(paths.get(1)).size() == 1);
        assertEquals(0, store.getPackages(paths.get(0)).size());
        assertTrue(new File(paths.get(1).getPackageFolder(issue("n1", 100)), "bundle.pdf").isFile());
        // With nothing left on the source, the button disables again.
        AppFixture.await(() -> !button.isEnabled());

        // the screen rebuilt (the preference detached and attached again), it still follows the content;
        // an issue too big for the destination: refused
        final Preference move = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container))
                .findPreference(settings.getString(R.string.pref_storage_move));
        // Detaching and attaching again stands for a rebuilt screen; the button must still react
        // to the package added next.
        move.onDetached();
        move.onAttached();
        // An expected size of Long.MAX_VALUE / 2 is far above the destination's free space, so the
        // move is refused with InsufficientSpaceDialog and the package stays on the source.
        assertTrue(store.addLocalPackage(paths.get(0), issue("n2", Long.MAX_VALUE / 2), bundle).blockingGet());
        AppFixture.await(() -> button.isEnabled());
        button.performClick();
        AppFixture.await(() -> settings.getSupportFragmentManager().findFragmentByTag(InsufficientSpaceDialog.TAG) != null);
        assertEquals(1, store.getPackages(paths.get(0)).size());
    }

    @Test
    public void immersiveActionBarSwitchedOffAgainShowsTheLogoAndTheStatusBar() throws Exception {
        final PurpleKioskActivity kiosk = startKiosk();
        final DrawerLayout drawer = kiosk.findViewById(R.id.drawer);
        final Drawable statusBar = drawer.getStatusBarBackgroundDrawable();
        kiosk.setImmersiveActionBar(true);
        // Switching the immersive mode on and back off must restore the logo and the very same
        // status bar drawable.
        kiosk.setImmersiveActionBar(false);
        assertEquals(View.VISIBLE, kiosk.findViewById(R.id.img_actionbar_logo).getVisibility());
        assertSame(statusBar, drawer.getStatusBarBackgroundDrawable());
    }

    /**
     * Builds a package with one content item at the given id, version 1 and expected size; the
     * storage move test uses the size to make an issue fit or not fit.
     */
    private static ContentPackage issue(final String id, final long size) {
        return ContentPackage.builder().setPackageId(id).setDisplayName(id).setVersion(1)
                .addPackageContent(PackageContent.builder().setPackageId(id).setVersion(1).setUri("http://localhost/" + id).setExpectedSize(size).build())
                .build();
    }

    @Test
    public void downloadedMenuIsFilteredAndAMissingOrBrokenOneFallsBackToTheDefault() throws Exception {
        // Both files are written before AppFixture.app() starts the app, so the app reads them at
        // start; the properties replace the fixture's own.
        fixture.write("app/purple/resources/default/app_menu.xml", MENU);
        fixture.write("app/purple.properties", "appUrl=http://localhost/purple\nsettings.feedback_enabled=false\nsettings.bookmarks_enabled=false\n");
        AppFixture.app();
        AppFixture.awaitInitialization();
        final PurpleAppMenuManager menu = (PurpleAppMenuManager) AppFixture.app().kioskContext.getMenuController();
        // feedback and bookmarks are off, the manager's connect always hidden
        assertEquals("News app [Home]", shown(menu));
        // a filter of a screen hides what it accepts
        final MenuController.ItemFilter kioskHidden = item -> item.getActionUrl().contains("kiosk");
        menu.addFilter(kioskHidden);
        assertEquals("News app []", shown(menu));
        menu.removeFilter(kioskHidden);
        assertEquals("News app [Home]", shown(menu));

        final ResourceManager resources = AppFixture.app().resourceManagerProvider.get();
        final File downloaded = resources.getLocalizedFile("app_menu.xml");
        // Truncated XML in the downloaded menu file; after the forced update, the menu falls back
        // to the shipped default.
        Files.write(downloaded.toPath(), "<appmenu><navigation".getBytes(StandardCharsets.UTF_8));
        resources.update(true).subscribe();
        // The manager item is in MENU but not in the default menu, so its disappearance shows that
        // the reload happened.
        AppFixture.await(() -> menu.findItem("purple://app/manager/connect/open") == null);
        // The default menu's header is "Purple", and its only entry shown here is Kiosk.
        assertEquals("Purple [Kiosk]", shown(menu));
        assertTrue(downloaded.delete());
        // With the download deleted and the kiosk item removed by hand, the item returning after
        // the update proves the default was loaded again.
        menu.removeItem("purple://kiosk/open");
        resources.update(true).subscribe();
        AppFixture.await(() -> menu.findItem("purple://kiosk/open") != null);
    }

    /**
     * Each poll subscribes for the first menu emitted until one arrives. The result is the header,
     * a space and the titles, for example "News app [Home]".
     */
    private static String shown(final PurpleAppMenuManager menu) throws InterruptedException {
        final AtomicReference<AppMenu> shown = new AtomicReference<>();
        AppFixture.await(() -> {
            menu.getAppMenu().take(1).subscribe(shown::set);
            return shown.get() != null;
        });
        final List<String> titles = new ArrayList<>();
        for (final AppMenuEntry entry : shown.get().getEntries()) {
            titles.add(entry.getTitle());
        }
        return shown.get().getHeader() + " " + titles;
    }

    static PurpleKioskActivity startKiosk() throws Exception {
        AppFixture.app();
        AppFixture.awaitInitialization();
        // The splash screen starts the kiosk activity; its intent is then used to build the kiosk.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup().get();
    }

    /** Lays out and draws the screen, as a device does each frame (the drawer's animation runs in it). */
    private static boolean drawn(final Activity activity) {
        final View screen = activity.getWindow().getDecorView();
        // Measures, lays out and draws the whole window as a 720 by 1280 frame.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        screen.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static List<String> texts(final RecyclerView rows) {
        // Layout is needed first, or the RecyclerView has no children to read. Only TextView
        // children are counted, so other rows are left out of the list.
        rows.measure(View.MeasureSpec.makeMeasureSpec(560, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 560, 1280);
        final List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) rows.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    /** The row of the settings' list whose title is the text. */
    private static View row(final SettingsActivity activity, final String title) {
        final RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // Called only so that the list is laid out and its rows exist.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            final TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // No row has that title, which fails the test.
        throw new AssertionError("no row " + title);
    }

    private static View row(final RecyclerView rows, final String title) {
        texts(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && ((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
