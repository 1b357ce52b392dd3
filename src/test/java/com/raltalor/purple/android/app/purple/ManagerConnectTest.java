/*
 * Robolectric tests that drive PurpleManagerConnectActivity through login, account choice,
 * publications, issues, issue versions, workspace versions and preview downloads, against a
 * manager backend served from files that setUp writes through the fixture. Each test gets to its
 * screen through the login and openIssues helpers, which click real buttons and then wait with
 * AppFixture.await until a list adapter reports the expected count. shown reads whichever fragment
 * sits in R.id.container, and row binds adapter rows by hand. State shared across a test includes
 * the default SharedPreferences keys manager_session_id and manager_email and the ShadowToast
 * count, so loadFailed's toast numbers add up within one test.
 */
package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.manager.IssueVersionsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.IssuesFragment;
import com.raltalor.purple.android.app.purple.connect.manager.LoginFragment;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerPublicationsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.PurpleManagerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.manager.WorkspaceVersionsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.model.Account;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.content.manager.ContentPackageStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The manager connect screens against the stubs/ server's manager backend: a user of two accounts,
 * an issue with two versions and a workspace, and an issue with neither.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ManagerConnectTest {

    /**
     * The rule's fixture provides the backend data directory (fixture.data), its server
     * (fixture.server) and write; the workspace tests delete files under fixture.data and one test
     * stops fixture.server.
     */
    @Rule
    public final AppFixture fixture = new AppFixture();

    /**
     * Writes one user, two accounts, one publication and two issues, so each test starts from the
     * same tree whatever an earlier test deleted.
     */
    @Before
    public void setUp() throws Exception {
        // Each user has a password key and an .accounts key listing account ids; zeta comes before
        // acme here, yet the spinner test expects acme media first and Zeta second, so list order
        // alone does not decide the shown order.
        fixture.write("manager/users.properties", "ann@mail.example=secret\nann@mail.example.accounts=zeta,acme\n");
        // Each account's display name comes from its account.properties, and the spinner items are
        // Account objects whose getName returns this value.
        fixture.write("manager/acme/account.properties", "name=acme media\n");
        fixture.write("manager/zeta/account.properties", "name=Zeta\n");
        // acme is the only account with a publication; zeta has none, which is how switching to it
        // yields an empty publications list.
        fixture.write("manager/acme/weekly/publication.properties", "name=Weekly\n");
        // Only w1 is active and has versions and a workspace, which is why the issue-row checks
        // find an active image and a workspace listener on w1 alone.
        fixture.write("manager/acme/weekly/w1/issue.properties", "name=Week 1\nactive=true\n");
        // Version 1 is the published release, so its row gets a published-release image; its date
        // is expected day first with dots in the versions list.
        fixture.write("manager/acme/weekly/w1/versions/1/issue.properties", "date=2026-12-01\npublishedRelease=true\n");
        fixture.write("manager/acme/weekly/w1/versions/1/pages.pdf", "pages of version 1");
        // Version 2 has no publishedRelease key, so its row's published-release image stays
        // without a drawable.
        fixture.write("manager/acme/weekly/w1/versions/2/issue.properties", "date=2026-12-08\n");
        fixture.write("manager/acme/weekly/w1/versions/2/pages.pdf", "pages of version 2");
        // The reader test reads page names from this storytelling file, so the preview of version
        // 2 is expected to yield [Draft].
        fixture.write("manager/acme/weekly/w1/versions/2/storytelling.xml", "<storytelling><page name=\"Draft\"/></storytelling>");
        // A subdirectory of workspace is a tagged workspace version, listed under its directory
        // name with its own date; two tests delete it to get a workspace with none.
        fixture.write("manager/acme/weekly/w1/workspace/draft/issue.properties", "date=2026-12-09\n");
        fixture.write("manager/acme/weekly/w1/workspace/draft/pages.pdf", "pages of the draft");
        // Files directly under workspace form its current version, which opens as package
        // w1-workspace with the page Current.
        fixture.write("manager/acme/weekly/w1/workspace/pages.pdf", "pages of the current version");
        fixture.write("manager/acme/weekly/w1/workspace/storytelling.xml", "<storytelling><page name=\"Current\"/></storytelling>");
        // w2 has neither versions nor workspace, giving the empty versions list and an issue row
        // with no workspace listener.
        fixture.write("manager/acme/weekly/w2/issue.properties", "name=Week 2\n");
    }

    /**
     * Follows the pkapp link through routing, splash and kiosk to the manager screen, then checks
     * that a stored session skips login and that logout removes it.
     */
    @Test
    public void linkOpensTheLoginOrTheStoredSessionsPublicationsWhoseLogoutClearsIt() throws Exception {
        final PurpleApplication app = AppFixture.app();
        // The routing activity starts the splash, the splash starts the kiosk, and the kiosk
        // starts the manager screen, so each started intent feeds the next build.
        Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pkapp:action/openPurpleManagerConnect"))).setup();
        final Intent splash = AppFixture.nextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Robolectric.buildActivity(PurpleKioskActivity.class, AppFixture.nextStartedActivity()).setup();
        // A one-element array lets the lambda below keep the found intent, since a lambda cannot
        // assign a local variable.
        final Intent[] manager = new Intent[1];
        AppFixture.await(() -> {
            // Drains every started activity and keeps the last one aimed at
            // PurpleManagerConnectActivity, skipping the other intents the kiosk starts.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                manager[0] = PurpleManagerConnectActivity.class.getName().equals(next.getComponent().getClassName()) ? next : manager[0];
            }
            return manager[0] != null;
        });
        // With no stored session the screen opens on the login fragment.
        assertTrue(shown(Robolectric.buildActivity(PurpleManagerConnectActivity.class, manager[0]).setup()) instanceof LoginFragment);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // apply updates the in-memory preferences at once, so the activity built on the next line
        // already sees both keys.
        preferences.edit().putString("manager_session_id", "s1").putString("manager_email", "ann@mail.example").apply();
        final ActivityController<PurpleManagerConnectActivity> withSession = Robolectric.buildActivity(PurpleManagerConnectActivity.class, manager[0]).setup();
        assertTrue(shown(withSession) instanceof ManagerPublicationsFragment);
        assertTrue(shadowOf(withSession.get()).getOptionsMenu().findItem(R.id.action_logout).isVisible());
        // Logout must remove both keys and finish the activity, which the next two assertions
        // check.
        withSession.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertFalse(preferences.contains("manager_session_id") || preferences.contains("manager_email"));
        assertTrue(withSession.get().isFinishing());
    }

    /**
     * Logs in through the form, then checks the stored session and the sign-up button of the login
     * screen.
     */
    @Test
    public void loginStoresTheSessionAndShowsThePublicationsAndSignUpOpensTheConfigsPage() throws Exception {
        final PurpleApplication app = AppFixture.app();
        final PurpleManagerConnectActivity activity = login("secret");
        AppFixture.await(() -> shown(activity) instanceof ManagerPublicationsFragment);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertFalse(preferences.getString("manager_session_id", "").isEmpty());
        assertEquals("ann@mail.example", preferences.getString("manager_email", null));

        // The controller is built before the preferences are cleared but set up after, so onCreate
        // finds no session and shows the login screen that holds btn_sign_up.
        final ActivityController<PurpleManagerConnectActivity> loggedOut = Robolectric.buildActivity(PurpleManagerConnectActivity.class);
        preferences.edit().clear().apply();
        loggedOut.setup().get().findViewById(R.id.btn_sign_up).performClick();
        final Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        // Sign-up leaves the app as a VIEW intent to the manager's signup page on the configured
        // server.
        assertEquals("http://localhost:8080/manager/signup", signUp.getDataString());
    }

    /**
     * A wrong password keeps the login fragment, shows the error container and stores no session
     * id.
     */
    @Test
    public void refusedLoginShowsTheErrorAndStoresNoSession() throws Exception {
        final PurpleManagerConnectActivity activity = login("wrong");
        AppFixture.await(() -> activity.findViewById(R.id.container_login_error).getVisibility() == View.VISIBLE);
        assertTrue(shown(activity) instanceof LoginFragment);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(AppFixture.app()).contains("manager_session_id"));
    }

    /**
     * Checks the account spinner, the publication row, the issue rows and the switch to an account
     * without publications.
     */
    @Test
    public void accountsAreListedByNameAndAPublicationOfTheChosenOneOpensItsIssues() throws Exception {
        final PurpleManagerConnectActivity activity = login("secret");
        // Waiting for both the spinner and exactly one publication row means the accounts and the
        // chosen account's publications have both loaded.
        AppFixture.await(() -> activity.findViewById(R.id.spinner_accounts) != null && count(activity, R.id.list_publications) == 1);
        final Spinner accounts = activity.findViewById(R.id.spinner_accounts);
        assertEquals("acme media", ((Account) accounts.getItemAtPosition(0)).getName());
        assertEquals("Zeta", ((Account) accounts.getItemAtPosition(1)).getName());
        final View weekly = row(activity, R.id.list_publications, 0, null);
        assertEquals("Weekly", text(weekly, R.id.txt_publication_name));
        // The count covers both issues of weekly, w1 and w2.
        assertEquals("2 issues", text(weekly, R.id.txt_publication_issues));

        weekly.findViewById(R.id.btn_view_issues).performClick();
        AppFixture.await(() -> shown(activity) instanceof IssuesFragment && count(activity, R.id.list_issues) == 2);
        final View week1 = row(activity, R.id.list_issues, 0, null);
        // The issue name is shown in the view with the id txt_issue_versions.
        assertEquals("Week 1", text(week1, R.id.txt_issue_versions));
        assertTrue(week1.findViewById(R.id.btn_open_workspace).hasOnClickListeners());
        // a reused row shows its own issue: Week 2, not active and without a workspace
        final View week2 = row(activity, R.id.list_issues, 1, week1);
        assertEquals("Week 2", text(week2, R.id.txt_issue_versions));
        assertNull(((ImageView) week2.findViewById(R.id.img_is_issue_active)).getDrawable());
        assertFalse(week2.findViewById(R.id.btn_open_workspace).hasOnClickListeners());

        // back on the publications, the other account has none
        activity.getSupportFragmentManager().popBackStackImmediate();
        // After popping back, the test waits again for the spinner and the acme row before it
        // changes the selection.
        AppFixture.await(() -> activity.findViewById(R.id.spinner_accounts) != null && count(activity, R.id.list_publications) == 1);
        ((Spinner) activity.findViewById(R.id.spinner_accounts)).setSelection(1);
        // Position 1 is Zeta, which has no publications; the count is 0, not the -1 that count
        // returns when there is no adapter.
        AppFixture.await(() -> count(activity, R.id.list_publications) == 0);
    }

    /**
     * Opens w1's versions, checks both rows, then downloads version 2's preview and checks the
     * reader intent and the stored package.
     */
    @Test
    public void chosenVersionsPreviewIsDownloadedWithProgressAndOpenedInTheReader() throws Exception {
        AppFixture.awaitInitialization();
        final PurpleManagerConnectActivity activity = openIssues();
        row(activity, R.id.list_issues, 0, null).findViewById(R.id.btn_view_versions).performClick();
        AppFixture.await(() -> shown(activity) instanceof IssueVersionsFragment && count(activity, R.id.list_versions) == 2);
        final View version1 = row(activity, R.id.list_versions, 0, null);
        // The stored date is shown day first with dots.
        assertEquals("01.12.2026", text(version1, R.id.txt_version_date));
        assertNotNull(((ImageView) version1.findViewById(R.id.img_is_version_published_release)).getDrawable());
        // Binding version 2 into version 1's row checks that the published-release image is
        // cleared for a version without the flag.
        final View version2 = row(activity, R.id.list_versions, 1, version1);
        assertEquals("2", text(version2, R.id.txt_version_number));
        assertNull(((ImageView) version2.findViewById(R.id.img_is_version_published_release)).getDrawable());

        // The click downloads version 2 through the progress dialog; nextStartedActivity then
        // yields the reader the dialog's result starts.
        version2.findViewById(R.id.btn_view_version).performClick();
        // the download dialog's result opens the reader, and the dialog is gone
        final Intent reader = AppFixture.nextStartedActivity();
        // The dialog lives in the versions fragment's child manager under its TAG, and it must be
        // gone once the reader has started.
        assertNull(shown(activity).getChildFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.TAG));
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        // The content id is the issue id, and the version extra is the version number from the
        // row.
        assertEquals("w1", reader.getStringExtra(PurplePresenterActivity.EXTRA_CONTENT_ID));
        assertEquals(2, reader.getIntExtra("EXTRA_CONTENT_VERSION", 0));
        assertEquals("Week 1", reader.getStringExtra("EXTRA_TITLE"));
        assertTrue(reader.getBooleanExtra("EXTRA_PREVIEW_CONTENT", false));
        final ContentPackageStore store = ContentPackageStore.getInstance(AppFixture.app());
        // The package is stored under the issue id and version number, and its pages.pdf must hold
        // what the server served for version 2.
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, store.getPackageState("w1", 2));
        assertEquals("pages of version 2", new String(Files.readAllBytes(new File(store.getContentFile("w1", 2), "pages.pdf").toPath()), StandardCharsets.UTF_8));
        // [Draft] comes from version 2's storytelling file, not from the workspace's current one.
        assertEquals("[Draft]", ReaderTest.pages(reader));
    }

    /**
     * w2, at position 1, has no versions, so its list is empty, the empty view shows and the
     * loading bar is hidden.
     */
    @Test
    public void issueWithoutVersionsShowsTheEmptyList() throws Exception {
        final PurpleManagerConnectActivity activity = openIssues();
        row(activity, R.id.list_issues, 1, null).findViewById(R.id.btn_view_versions).performClick();
        AppFixture.await(() -> shown(activity) instanceof IssueVersionsFragment && count(activity, R.id.list_versions) == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyElement).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_list_loading).getVisibility());
    }

    /**
     * Lists w1's one tagged workspace version, previews the current version, then deletes the tag
     * to see the current version open at once.
     */
    @Test
    public void workspaceVersionsAreListedAndTheCurrentOneIsPreviewedAlsoWhenThereAreNone() throws Exception {
        AppFixture.awaitInitialization();
        final PurpleManagerConnectActivity activity = openIssues();
        row(activity, R.id.list_issues, 0, null).findViewById(R.id.btn_open_workspace).performClick();
        AppFixture.await(() -> shown(activity) instanceof WorkspaceVersionsFragment && count(activity, R.id.list_workspace) == 1);
        // The row name is the tag's directory name, and the date comes from its issue.properties.
        assertEquals("draft", text(row(activity, R.id.list_workspace, 0, null), R.id.txt_workspace_version_name));
        assertEquals("09.12.2026", text(row(activity, R.id.list_workspace, 0, null), R.id.txt_workspace_version_date));
        activity.findViewById(R.id.btn_view_workspace_current_version).performClick();
        Intent reader = AppFixture.nextStartedActivity();
        // The current version's package id is the issue id with -workspace appended.
        assertEquals("w1-workspace", reader.getStringExtra(PurplePresenterActivity.EXTRA_CONTENT_ID));
        // The expected number is 2 while one tagged version exists and 1 once it is deleted
        // further down.
        assertEquals(2, reader.getIntExtra("EXTRA_CONTENT_VERSION", 0));
        // The workspace preview asks the reader for WorkspacePresenter instead of the default
        // presenter.
        assertEquals("WorkspacePresenter", reader.getStringExtra(PurplePresenterActivity.EXTRA_PRESENTER));
        assertTrue(reader.getBooleanExtra("EXTRA_PREVIEW_CONTENT", false));
        final ContentPackageStore store = ContentPackageStore.getInstance(AppFixture.app());
        assertEquals("pages of the current version", new String(Files.readAllBytes(
                new File(store.getContentFile("w1-workspace", 2), "pages.pdf").toPath()), StandardCharsets.UTF_8));
        // With tagged versions listed, the workspace screen stays after the preview opens.
        assertTrue(shown(activity) instanceof WorkspaceVersionsFragment);
        assertEquals("[Current]", ReaderTest.pages(reader));

        // without tagged versions the current one opens at once, and the screen leaves
        final File draft = new File(fixture.data, "manager/acme/weekly/w1/workspace/draft");
        // The files go first because File.delete removes only empty directories, and the && chain
        // fails the assertion if any delete returns false.
        assertTrue(new File(draft, "issue.properties").delete() && new File(draft, "pages.pdf").delete() && draft.delete());
        // Going back to the issues screen and waiting for its two rows lets the next click find a
        // bound row.
        activity.getSupportFragmentManager().popBackStackImmediate();
        AppFixture.await(() -> count(activity, R.id.list_issues) == 2);
        row(activity, R.id.list_issues, 0, null).findViewById(R.id.btn_open_workspace).performClick();
        reader = AppFixture.nextStartedActivity();
        assertEquals(1, reader.getIntExtra("EXTRA_CONTENT_VERSION", 0));
        // With no tagged versions the workspace screen opens the reader and then returns to the
        // issues list.
        AppFixture.await(() -> shown(activity) instanceof IssuesFragment);
    }

    /**
     * Downloads a hand-built package from a throttled server, waits for progress, cancels through
     * the dialog and checks that no reader starts.
     */
    @Test
    public void cancelledDownloadShowedItsProgressAndOpensNothing() throws Exception {
        AppFixture.awaitInitialization();
        final MockWebServer slow = new MockWebServer();
        // 1,000,000 bytes at 10,000 bytes per 100 ms take about 100 × 100 ms = 10 s, long enough
        // to see progress and cancel before the end.
        slow.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1_000_000])).throttleBody(10_000, 100, TimeUnit.MILLISECONDS));
        slow.start();
        try {
            final PurpleManagerConnectActivity activity = openIssues();
            // w2's versions screen only hosts the dialog; its empty list is not used.
            row(activity, R.id.list_issues, 1, null).findViewById(R.id.btn_view_versions).performClick();
            AppFixture.await(() -> shown(activity) instanceof IssueVersionsFragment);
            // The package points at the slow server, and its expected size matches the body,
            // 1,000,000 bytes.
            final ContentPackage preview = ContentPackage.builder().setPackageId("w2").setDisplayName("Week 2").setVersion(1)
                    .addPackageContent(PackageContent.builder().setUri(slow.url("/pages.pdf").toString()).setExpectedSize(1_000_000).build()).build();
            final Fragment versions = shown(activity);
            // Shown in the versions fragment's child manager under the same TAG the app's own
            // download flow uses there.
            DownloadProgressDialogFragment.newInstance(preview, "w2", true).show(versions.getChildFragmentManager(), DownloadProgressDialogFragment.TAG);
            final DownloadProgressDialogFragment[] dialog = new DownloadProgressDialogFragment[1];
            // Assigns dialog[0] while polling; it holds only when the dialog exists, reports
            // DOWNLOAD_IN_PROGRESS and its byte text starts with Speed:.
            AppFixture.await(() -> (dialog[0] = (DownloadProgressDialogFragment) versions.getChildFragmentManager()
                    .findFragmentByTag(DownloadProgressDialogFragment.TAG)) != null && dialog[0].getDialog() != null
                    && dialog[0].getContentPackageState() == ContentPackageState.DOWNLOAD_IN_PROGRESS
                    && text(dialog[0].getDialog().getWindow().getDecorView(), R.id.txt_download_progress_bytes).startsWith("Speed: "));
            final AlertDialog shown = (AlertDialog) dialog[0].getDialog();
            // The positive button is hidden while the download runs; only the negative one is used
            // to cancel.
            assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppFixture.await(() -> dialog[0].getContentPackageState() == ContentPackageState.DOWNLOAD_CANCELLED);
            // After the cancel the dialog is removed and nothing is started, so a cancelled
            // download opens no reader.
            assertNull(versions.getChildFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.TAG));
            assertNull(shadowOf(AppFixture.app()).getNextStartedActivity());
        } finally {
            // Shut down in finally so the throttled server stops even when an assertion fails.
            slow.shutdown();
        }
    }

    /**
     * Checks that each failed load hides its progress bar and shows the load-error toast, and that
     * a workspace with nothing to show goes back to the issues.
     */
    @Test
    public void failedLoadsEndTheirProgressAndSaySoAndAWorkspaceOpenedForItsCurrentVersionLeaves() throws Exception {
        final PurpleManagerConnectActivity activity = openIssues();
        // the workspace is gone: no tagged versions, and its current version is not found
        FileUtils.deleteDirectory(new File(fixture.data, "manager/acme/weekly/w1/workspace"));
        row(activity, R.id.list_issues, 0, null).findViewById(R.id.btn_open_workspace).performClick();
        // Running pending transactions puts the workspace fragment on screen before its load
        // fails, so the next line can see it before it leaves.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(activity) instanceof WorkspaceVersionsFragment);
        AppFixture.await(() -> shown(activity) instanceof IssuesFragment);

        // With the server stopped every later load fails, and each failure adds one toast.
        fixture.server.stop();
        row(activity, R.id.list_issues, 0, null).findViewById(R.id.btn_view_versions).performClick();
        AppFixture.await(() -> shown(activity) instanceof IssueVersionsFragment && loadFailed(activity, 1));
        // Two pops go from versions to issues and then to publications, where the spinner is.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        ((Spinner) activity.findViewById(R.id.spinner_accounts)).setSelection(1);
        AppFixture.await(() -> loadFailed(activity, 2));
        // the stored session's accounts
        final PurpleManagerConnectActivity again = Robolectric.buildActivity(PurpleManagerConnectActivity.class).setup().get();
        // A new activity with the stored session loads its accounts, which is the third failure.
        AppFixture.await(() -> loadFailed(again, 3));
    }

    /**
     * Leaves each list screen before its load completes, then checks that no uncaught exception
     * reaches the test thread.
     */
    @Test
    public void screensLeftBeforeTheirListsLoadDropTheLoads() throws Exception {
        final Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        final Throwable[] crash = new Throwable[1];
        // Exceptions are recorded on the test thread instead of ending the run, so the assertion
        // below can report them.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            final PurpleManagerConnectActivity activity = openIssues();
            // Each screen is opened, shown by executing pending transactions, and popped at once,
            // before its list loads.
            for (final int button : new int[]{R.id.btn_view_versions, R.id.btn_open_workspace}) {
                row(activity, R.id.list_issues, 0, null).findViewById(button).performClick();
                activity.getSupportFragmentManager().executePendingTransactions();
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
            activity.getSupportFragmentManager().popBackStackImmediate();
            row(activity, R.id.list_publications, 0, null).findViewById(R.id.btn_view_issues).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            activity.getSupportFragmentManager().popBackStackImmediate();
            // the stored session's accounts
            Robolectric.buildActivity(PurpleManagerConnectActivity.class).setup().pause().stop().destroy();
            // The sleep lets the dropped loads finish while their screens are already gone.
            Thread.sleep(1000);
            // The original activity must still show its one publication.
            AppFixture.await(() -> count(activity, R.id.list_publications) == 1);
            assertNull(crash[0]);
        } finally {
            // Restored in finally so later tests on this thread keep the earlier handler.
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
    }

    /** Whether the shown screen's load failed: its progress bar gone, the toasts shown so far. */
    private static boolean loadFailed(final PurpleManagerConnectActivity activity, final int toasts) {
        // The toast count must match exactly, so a missing or extra toast in the test makes the
        // check false.
        return activity.findViewById(R.id.progress_list_loading).getVisibility() == View.GONE && ShadowToast.shownToastCount() == toasts
                && activity.getString(R.string.manager_connect_load_error_android).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in and opens the issues of the first account's publication. */
    private static PurpleManagerConnectActivity openIssues() throws InterruptedException {
        // Logs in with the right password, opens weekly's issues and waits for both rows.
        final PurpleManagerConnectActivity activity = login("secret");
        AppFixture.await(() -> count(activity, R.id.list_publications) == 1);
        row(activity, R.id.list_publications, 0, null).findViewById(R.id.btn_view_issues).performClick();
        AppFixture.await(() -> count(activity, R.id.list_issues) == 2);
        return activity;
    }

    /**
     * -1 means no list in the layout or no adapter yet, keeping 0 for a loaded empty list in the
     * awaits.
     */
    private static int count(final PurpleManagerConnectActivity activity, final int list) {
        final ListView view = activity.findViewById(list);
        return view == null || view.getAdapter() == null ? -1 : view.getAdapter().getCount();
    }

    /** The list's row of the position, bound as the list binds it (into the given view to reuse). */
    private static View row(final PurpleManagerConnectActivity activity, final int list, final int position, final View reused) {
        // Calling getView binds one row without a layout pass; passing an earlier row tests that
        // the adapter resets every view it reuses.
        final ListView view = activity.findViewById(list);
        return view.getAdapter().getView(position, reused, view);
    }

    /**
     * The id must name a TextView inside the row, or the cast or the lookup throws.
     */
    private static String text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the login screen and logs in as the user with the password. */
    private static PurpleManagerConnectActivity login(final String password) throws InterruptedException {
        // The login fragment may be added after setup, so the test waits for its button before
        // filling the form.
        final PurpleManagerConnectActivity activity = Robolectric.buildActivity(PurpleManagerConnectActivity.class).setup().get();
        AppFixture.await(() -> activity.findViewById(R.id.btn_login) != null);
        ((EditText) activity.findViewById(R.id.edit_email)).setText("ann@mail.example");
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        // The click only starts the login; callers wait for the screen or error that follows.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /**
     * Waits until a fragment fills the container, so callers do not get null before the first
     * fragment is added.
     */
    private static Fragment shown(final ActivityController<PurpleManagerConnectActivity> activity) throws InterruptedException {
        AppFixture.await(() -> activity.get().getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return shown(activity.get());
    }

    private static Fragment shown(final PurpleManagerConnectActivity activity) {
        // Returns null while the container has no fragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
