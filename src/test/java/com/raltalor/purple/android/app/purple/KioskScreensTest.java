/*
 * Drives the app under Robolectric from the splash screen into the kiosk and checks the kiosk's
 * screens: the catalogue and its filter, the category chooser, issue and navigation URLs, the
 * paywall, login, downloads and the offline bar. Each test may first write stub data through the
 * AppFixture rule, then starts the kiosk and polls with AppFixture.await, because loading and
 * downloads finish later. Robolectric records the intents the app starts instead of delivering
 * them, so deliverStarted hands the kiosk's own intents back to the single kiosk controller.
 * screen() then reads whatever fragment the kiosk fragment shows in its container. The kiosk field
 * is shared by every helper, so a test must set it before calling texts, tap, home, screen or
 * open.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.kiosk.purple.AccessDeniedScreen;
import com.raltalor.purple.android.kiosk.purple.CatalogScreen;
import com.raltalor.purple.android.kiosk.purple.KioskIssueLookup;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.LoginFragment;
import com.raltalor.purple.android.kiosk.purple.purchase.IssuePurchaseScreen;
import com.raltalor.purple.android.kiosk.purple.CategorySelectionStatus;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The kiosk's screens, from the app's start: the splash screen, then the kiosk activity.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class KioskScreensTest {

    @Rule
    public final AppFixture fixture = new AppFixture();

    /**
     * Null until startKiosk or a test builds the kiosk activity; every view and fragment helper
     * dereferences it.
     */
    private ActivityController<PurpleKioskActivity> kiosk;

    /** Starts the app as a user does, into the kiosk home. */
    private PurpleKioskActivity startKiosk() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The kiosk activity is built from the intent the splash screen started, so it sees the
        // same extras and data a device would hand it.
        kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup();
        // The next recorded intent goes to the running kiosk through pause, newIntent and resume,
        // the order an activity already on top receives one in.
        kiosk.pause().newIntent(AppFixture.nextStartedActivity()).resume();
        // Returns only once the stub catalogue has loaded, so each test starts from a filled home
        // screen.
        AppFixture.await(() -> texts().contains("News: Monday"));
        return kiosk.get();
    }

    /** The texts the kiosk activity shows. */
    private List<String> texts() {
        final List<String> texts = new ArrayList<>();
        // Walks from the decor view, so every fragment of the window counts, but dialogs do not,
        // because they have windows of their own.
        collect(kiosk.get().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(final View view, final List<String> texts) {
        // A view that is not visible is skipped together with its whole subtree, so text inside a
        // hidden container is never reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only what a user can read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void tap(final String text) {
        // Launcher.find returns the first visible view whose text or content description equals
        // the text. performClick returns true only when a click listener ran, so the assertion
        // fails both for a missing view and for one that takes no clicks.
        final View view = Launcher.find(kiosk.get().getWindow().getDecorView(), text);
        assertTrue("shown: " + text, view != null && view.performClick());
    }

    /** The kiosk fragment of the kiosk activity (beside the menu's). */
    private PurpleKioskFragment home() {
        // The list also holds the menu's fragment; the first PurpleKioskFragment found is
        // returned.
        for (final Fragment fragment : kiosk.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PurpleKioskFragment) {
                return (PurpleKioskFragment) fragment;
            }
        }
        // Null until the kiosk fragment is attached, which is why the start-with-a-link test
        // checks home() before screen().
        return null;
    }

    /** The screen the kiosk fragment shows in its container, once the kiosk activity got its intent. */
    private Fragment screen() {
        final PurpleKioskFragment home = home();
        // Throws if home() is still null; the container is looked up in the kiosk fragment's child
        // manager, not the activity's.
        return home.getChildFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** Hands the activity the intents the kiosk starts (its screens), in the order it started them, as Android does. */
    private void deliverStarted() {
        // getNextStartedActivity hands back the newest intent first. Pushing each one onto the
        // head reverses that order: if A was started before B, it returns B, then A, and the deque
        // reads A, B.
        final Deque<Intent> started = new ArrayDeque<>();
        // Each call removes the intent it returns, so this loop empties the record; intents for
        // other activities are dropped too.
        for (Intent next; (next = shadowOf(AppFixture.app()).getNextStartedActivity()) != null; ) {
            started.push(next);
        }
        for (final Intent next : started) {
            // Only intents whose explicit component is the kiosk activity are delivered; a null
            // component counts as another activity.
            if (PurpleKioskActivity.class.getName().equals(next.getComponent() != null ? next.getComponent().getClassName() : null)) {
                kiosk.pause().newIntent(next).resume();
            }
        }
    }

    @Test
    public void catalogueListsTheIssuesByPublicationAnewOnEachSyncAndATapOffersAnIssue() throws Exception {
        startKiosk();
        AppFixture.await(() -> texts().contains("News"));
        // In view order the "All" filter sits just before "News", so it is the text one index
        // earlier.
        assertEquals("All", texts().get(texts().indexOf("News") - 1));

        // a sync brings the new issue and publication in
        fixture.write("kiosk/sport/publication.properties", "displayName=Sport\n");
        fixture.write("kiosk/sport/s1/issue.properties", "name=s1\ndisplayName=Goals\n");
        // The sync makes the kiosk read the publication and issue files written just above.
        AppFixture.app().kioskContext.getKioskManager().triggerKioskSync();
        AppFixture.await(() -> texts().contains("Sport: Goals"));

        // the publication filter: only Sport's issues
        AppFixture.await(() -> texts().contains("Sport"));
        tap("Sport");
        // Waiting for Monday to disappear shows that the filter has been applied, not just tapped.
        AppFixture.await(() -> !texts().contains("News: Monday"));
        assertTrue(texts().contains("Sport: Goals"));

        // an issue not downloaded is offered on its detail screen
        tap("Sport: Goals");
        // The detail screen arrives as a started intent some time after the tap, so each poll
        // drains the recorded intents first.
        AppFixture.await(() -> {
            deliverStarted();
            return screen().getArguments().getString(CatalogScreen.ARG_ISSUE_ID) != null;
        });
        assertEquals("s1", screen().getArguments().getString(CatalogScreen.ARG_ISSUE_ID));
    }

    @Test
    public void categoryChooserOpensFromItsUrlAndKeepsTheChoice() throws Exception {
        // The second category, "Everything", has empty tags.
        fixture.write("app/purple/resources/default/categories.xml",
                "<categories><category key=\"sport\" name=\"Sport\" tags=\"sport\"/><category key=\"all\" name=\"Everything\" tags=\"\"/></categories>");
        startKiosk();
        // The chooser opens through an action URL, not through a tap.
        AppFixture.app().kioskContext.getActionUrlManager().handleActionUrl("purple://kiosk/category/chooser/open");
        AppFixture.await(() -> {
            deliverStarted();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        final ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is "Everything", so the list keeps the file's order.
        assertEquals("Everything", categories.getAdapter().getItem(1));
        // Item 0 is Sport, so the choice checked below is sport.
        categories.performItemClick(categories.getChildAt(0), 0, 0);

        final KioskManagerImpl manager = (KioskManagerImpl) AppFixture.app().kioskContext.getKioskManager();
        // After the click the manager reports the selection as DONE, and both the key and the tags
        // of the chosen category are stored.
        assertEquals(CategorySelectionStatus.DONE, manager.getCategorySelectionStatus());
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppFixture.app());
        assertEquals("sport", preferences.getString(AppFixture.app().getString(R.string.pref_kiosk_selected_category_identifier), null));
        assertEquals("sport", preferences.getString(AppFixture.app().getString(R.string.pref_kiosk_selected_category_tags), null));
    }

    /** Downloads the issue as the kiosk does, until it is stored. */
    private static IssueInfo download(final String issueId) throws Exception {
        // The cast is needed to reach getIssueManager.
        final PurpleKioskContext kioskContext = (PurpleKioskContext) AppFixture.app().kioskContext;
        // blockingFirst waits for the kiosk's first emission before the issue is looked up by id.
        final IssueInfo issue = KioskIssueLookup.findIssue(kioskContext.getKioskManager().getKiosk().blockingFirst(), issueId);
        kioskContext.getIssueManager().downloadIssue(issue);
        // downloadIssue returns before the download ends, so the helper polls until the issue is
        // stored.
        AppFixture.await(() -> kioskContext.getIssueManager().isIssueDownloaded(issue));
        return issue;
    }

    @Test
    public void issueUrlOpensTheReaderForAnIssueThatMayOpenAndThePaywallForAPaidOneNotBought() throws Exception {
        // p1 is a paid issue with a product id that the user has not bought.
        fixture.write("kiosk/news/p1/issue.properties", "name=p1\ndisplayName=Paid\npaid=true\nproductId=p1\n");
        fixture.write("kiosk/news/p1/pages.pdf", "pages of p1");
        startKiosk();
        download("n1");
        download("p1");
        final ActionUrlManager urls = AppFixture.app().kioskContext.getActionUrlManager();

        urls.handleActionUrl("purple://kiosk/issue/n1/open");
        // An issue the user may open starts the reader activity directly.
        final Intent reader = AppFixture.nextStartedActivity();
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());

        urls.handleActionUrl("purple://kiosk/issue/p1/open");
        // The paid issue routes back into the kiosk: every recorded intent must name the kiosk
        // activity, and each one is delivered until the access-denied screen shows.
        AppFixture.await(() -> {
            for (Intent next; (next = shadowOf(AppFixture.app()).getNextStartedActivity()) != null; ) {
                assertEquals(PurpleKioskActivity.class.getName(), next.getComponent().getClassName());
                kiosk.pause().newIntent(next).resume();
            }
            return screen() instanceof AccessDeniedScreen;
        });
        AppFixture.await(() -> texts().contains("You have no access to this issue"));
        // Purchase on the refusal screen leads to the purchase screen through a further kiosk
        // intent.
        tap("Purchase");
        AppFixture.await(() -> {
            deliverStarted();
            return screen() instanceof IssuePurchaseScreen;
        });
    }

    @Test
    public void issueNotFoundShowsTheDialogOrItsFallbackUrl() throws Exception {
        startKiosk();
        final ActionUrlManager urls = AppFixture.app().kioskContext.getActionUrlManager();
        // x9 names no issue in the catalogue.
        urls.handleActionUrl("purple://kiosk/issue/x9/open");
        AppFixture.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The issue could not be found.", ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.alertTitle).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The external form carries a URL-encoded fallback; the browser must receive it decoded,
        // and no not-found dialog may show.
        urls.handleActionUrl("purple://kiosk/issue/external/x9/open?fallback_url=https%3A%2F%2Flocalhost%2Fx9&target=_blank");
        final Intent fallback = AppFixture.nextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), fallback.getComponent().getClassName());
        assertEquals("https://localhost/x9", fallback.getStringExtra("EXTRA_URL"));
        // The latest dialog is still the one dismissed above, so this confirms that no new dialog
        // was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the url (if any) from the kiosk and waits for the screen it shows. */
    private Fragment open(final String url, final Class<? extends Fragment> type) throws Exception {
        // The screen shown before is kept so that an existing screen of the same type cannot end
        // the wait; only a new instance does.
        final Fragment before = screen();
        // With a null URL the helper only waits, for a screen that the app starts on its own.
        if (url != null) {
            AppFixture.app().kioskContext.getActionUrlManager().handleActionUrl(url);
        }
        AppFixture.await(() -> {
            deliverStarted();
            return type.isInstance(screen()) && screen() != before;
        });
        return screen();
    }

    @Test
    public void linkAtStartShowsTheLinkedScreenAloneWithTheHomeOnTheBackStack() throws Exception {
        // The link reaches the app as the splash screen's VIEW intent, as a device opens it.
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("purple://kiosk/publication/news/open"))).setup();
        kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup();
        AppFixture.await(() -> {
            deliverStarted();
            // The kiosk fragment, its screen and the screen's arguments all arrive later, so all
            // three are awaited.
            return home() != null && screen() != null && screen().getArguments().getString(CatalogScreen.ARG_PUBLICATION_ID) != null;
        });
        // Counts the fragments held in the container; exactly one means the linked screen is shown
        // alone.
        int shown = 0;
        for (final Fragment fragment : home().getChildFragmentManager().getFragments()) {
            shown += fragment.getId() == R.id.container_fragment ? 1 : 0;
        }
        assertEquals(1, shown);
        // One back stack entry means the home screen lies beneath the linked screen.
        assertEquals(1, home().getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void navigationUrlsOpenTheKioskScreensWithTheDataTheyAreHanded() throws Exception {
        startKiosk();
        assertEquals("news", open("purple://kiosk/publication/news/open", CatalogScreen.class).getArguments().getString(CatalogScreen.ARG_PUBLICATION_ID));
        assertEquals("n1", open("purple://kiosk/issue/n1/preview", CatalogScreen.class).getArguments().getString(CatalogScreen.ARG_ISSUE_ID));
        // The issue's detail text confirms that the preview screen loaded the issue.
        AppFixture.await(() -> texts().contains("Monday"));
        open("purple://kiosk/issue/n1/purchase", IssuePurchaseScreen.class);
        AppFixture.await(() -> texts().contains("n1"));
        // The plain kiosk URL gives a catalogue screen with no issue id.
        assertEquals(null, open("purple://kiosk/open", CatalogScreen.class).getArguments().getString(CatalogScreen.ARG_ISSUE_ID));
    }

    @Test
    public void intentNamingAFragmentNotOfTheKioskShowsNoScreen() throws Exception {
        startKiosk();
        // The intent names the plain Fragment class as its target, which is not one of the kiosk's
        // screens.
        kiosk.pause().newIntent(new Intent(AppFixture.app(), PurpleKioskActivity.class)
                .putExtra(KioskBaseFragment.EXTRA_TARGET_FRAGMENT_CLASSNAME, Fragment.class.getName())
                .putExtra(KioskBaseFragment.EXTRA_TARGET_FRAGMENT_ARGS, new Bundle())
                .setData(Uri.parse("purple://kiosk/open"))).resume();
        // Takes the recorded started intent off the queue and discards it.
        AppFixture.nextStartedActivity();
        // The exact class is compared, so a subclass of CatalogScreen would fail the check.
        assertEquals(CatalogScreen.class, screen().getClass());
    }

    @Test
    public void loginUrlOpensTheEntitlementScreenWhichLogsInAndOutAndShowsARefusal() throws Exception {
        // The stub server knows one user, alice, with the password secret.
        fixture.write("users.properties", "alice=secret\n");
        startKiosk();
        final View screen = open("purple://kiosk/entitlement/open", EntitlementFragment.class).getView();
        final TextView login = screen.findViewById(R.id.entitlement_login);
        final TextView password = screen.findViewById(R.id.entitlement_password);
        login.setText("alice");
        password.setText("wrong");
        tap("Log in");
        AppFixture.await(() -> texts().contains("The password is not correct."));

        password.setText("secret");
        tap("Log in");
        AppFixture.await(() -> texts().contains("Logged in as alice"));
        // While logged in, the login button is disabled; after logout it is enabled again.
        assertFalse(screen.findViewById(R.id.entitlement_login_button).isEnabled());
        tap("Log out");
        AppFixture.await(() -> screen.findViewById(R.id.entitlement_login_button).isEnabled());
        assertFalse(texts().contains("Logged in as alice"));

        // a login the server no longer knows asks for the login again
        tap("Log in");
        AppFixture.await(() -> texts().contains("Logged in as alice"));
        // The stub server is restarted on the same port from the fixture's data.
        fixture.server.stop();
        fixture.server = StubServer.start(fixture.data, 8080);
        // The entitlement manager is read by reflection from the context's private field.
        final java.lang.reflect.Field field = PurpleKioskContext.class.getDeclaredField("entitlementManager");
        field.setAccessible(true);
        final EntitlementManager entitlements = (EntitlementManager) field.get(AppFixture.app().kioskContext);
        // Both callbacks are empty, so a failed verification does not throw here; its effect shows
        // only as a new screen.
        entitlements.verifyLogin().subscribe(result -> { }, error -> { });
        // A null URL makes open only wait, for the entitlement screen the failed verification
        // brings up.
        final LoginFragment relogin = (LoginFragment) open(null, EntitlementFragment.class);
        assertEquals(LoginMode.RELOGIN, relogin.getLoginMode());
    }

    @Test
    public void issueDetailStartsCancelsAndDeletesTheDownloadShowingItsState() throws Exception {
        // The PDF is 400000 'p' characters, so the download is not instant.
        fixture.write("kiosk/news/n1/pages.pdf", new String(new char[400000]).replace('\0', 'p'));
        startKiosk();
        open("purple://kiosk/issue/n1/preview", CatalogScreen.class);
        AppFixture.await(() -> texts().contains("Not downloaded"));
        final DownloadManager downloads = ((PurpleKioskContext) AppFixture.app().kioskContext).getIssueManager();
        final IssueInfo issue = KioskIssueLookup.findIssue(AppFixture.app().kioskContext.getKioskManager().getKiosk().blockingFirst(), "n1");

        tap("Download");
        // The stored state is awaited before the label, because the label follows the download.
        AppFixture.await(() -> downloads.isIssueDownloaded(issue));
        AppFixture.await(() -> texts().contains("Downloaded"));
        tap("Delete");
        AppFixture.await(() -> texts().contains("Not downloaded"));
        assertFalse(downloads.isIssueDownloaded(issue));

        tap("Download");
        // Cancel is tapped at once, while the download has just begun.
        tap("Cancel");
        // Both conditions are required: the state has left DOWNLOADING and the label is back.
        AppFixture.await(() -> downloads.getIssueState(issue) != IssueState.DOWNLOADING && texts().contains("Not downloaded"));
        assertFalse(downloads.isIssueDownloaded(issue));
    }

    @Test
    public void offlineKioskShowsTheOfflineBarUntilTheNetworkIsBack() throws Exception {
        startKiosk();
        final ConnectivityManager connectivity = (ConnectivityManager) AppFixture.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Pausing and resuming makes the activity look at the network again.
        kiosk.pause().resume();
        AppFixture.await(() -> {
            // Each poll dispatches a global layout so that the bar's views are updated before the
            // texts are read.
            kiosk.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
            return texts().contains("You are offline");
        });
        final PurpleKioskFragment home = home();
        // The wifi change is handed straight to the kiosk fragment instead of going through a
        // system broadcast.
        home.onNetworkChanged(com.raltalor.purple.android.commons.NetworkType.TYPE_WIFI);
        AppFixture.await(() -> !texts().contains("You are offline"));
        assertFalse(texts().contains("You are offline"));
    }
}
