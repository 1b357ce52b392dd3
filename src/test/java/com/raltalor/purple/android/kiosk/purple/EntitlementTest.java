/*
 * Tests the kiosk's entitlement login against the StubServer that KioskFixture starts. setUp
 * writes users.properties and a paid issue i2 into the server's data folder before any test calls
 * start(). start() then builds the kiosk, waits for its first sync and subscribes to the
 * login-state stream, so that each change is appended to states as text. The tests check the
 * token, the username, whether i2 counts as purchased, the stored flag and setting, and the last
 * recorded state after login, verification, logout, refusal and action-URL links.
 */
package com.raltalor.purple.android.kiosk.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginState;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginStateChangeReason;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementException;
import com.raltalor.purple.android.kiosk.purple.entitlement.LogoutResult;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login to the entitlement service, and what it gives access to.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementTest {

    /**
     * Each test gets a fresh root, which KioskFixture uses as the data folder the stub server
     * serves, so files written by one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskFixture fixture;
    private EntitlementManager entitlement;
    /**
     * Login state changes as their toString text, e.g. "LOGGED_OUT (USER)"; the tests read only
     * the last entry.
     */
    private final List<String> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fixture = new KioskFixture(folder.getRoot());
        // alice has a password and the entitlement news/i2; bob has an empty value and is logged
        // in below with login("bob") alone, without a password.
        fixture.write("users.properties", "alice=secret\nalice.entitlements=news/i2\nbob=\n");
        // i2 is marked paid, so the purchase manager reports it as purchased only while alice's
        // entitlement is in effect.
        fixture.issue("news", "i2", "paid=true\nproductId=com.example.i2\n");
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Must run after the setUp writes, because the first sync reads those files. entitlement is
     * read again here because every fixture.start() builds a new PurpleKioskContext.
     */
    private void start() throws Exception {
        fixture.start();
        fixture.awaitSync();
        entitlement = fixture.kiosk.entitlementManager;
        entitlement.getLoginState().subscribe(change -> states.add(change.toString()));
    }

    private Issue paidIssue() {
        return (Issue) KioskIssueLookup.findByIdentifier(fixture.catalog(), "i2");
    }

    @Test
    public void loginVerifiesLogsOutAndEntitles() throws Exception {
        start();
        // Before any login the paid issue is not purchased.
        assertFalse(fixture.kiosk.getPurchaseManager().isPurchased(paidIssue()));

        // blockingFirst waits for the login's first emission, so the username is already set when
        // it is read.
        entitlement.login("bob").blockingFirst();
        assertEquals("bob", entitlement.getUsername());
        // blockingLast waits until the logout stream completes before the next login starts.
        entitlement.logout().blockingLast();

        entitlement.loginWithPassword("alice", "secret").blockingFirst();
        // Kept so that the test can show verifyLogin replaces it.
        final String token = entitlement.getAccessToken();
        assertTrue(entitlement.isLoggedIn());
        // The flag reaches the fixture through its event bus's setFlag, which records booleans as
        // the strings "true" and "false".
        assertEquals("true", fixture.flags.get("HAS_ENTITLEMENT_LOGIN"));
        // The fixture's SettingsProvider resolves names through the listeners the kiosk
        // registered, so this shows the kiosk exposes the login name as entitlement_login.
        assertEquals("alice", fixture.settings.getValue("entitlement_login"));
        // the account's entitlement opens the paid issue
        assertTrue(fixture.kiosk.getPurchaseManager().isPurchased(paidIssue()));

        // the service replaces the token it verifies; the new one is kept
        entitlement.verifyLogin().blockingFirst();
        assertNotEquals(token, entitlement.getAccessToken());

        // The last item of the logout stream is the Success singleton; losing the login also takes
        // away the purchase of i2.
        assertEquals(LogoutResult.Success.INSTANCE, entitlement.logout().blockingLast());
        assertFalse(entitlement.isLoggedIn());
        assertFalse(fixture.kiosk.getPurchaseManager().isPurchased(paidIssue()));
        assertEquals("LOGGED_OUT (USER)", states.get(states.size() - 1));

        // test() subscribes with a TestObserver; the first recorded error must be an
        // EntitlementException, or the cast below fails.
        final Throwable refused = entitlement.loginWithPassword("alice", "guess").test().errors().get(0);
        // The wrong password gives error code 5.
        assertEquals(Integer.valueOf(5), ((EntitlementException) refused).getErrorCode());
        assertFalse(entitlement.isLoggedIn());
        // The refused login leaves the user logged out, and the last recorded reason is still
        // USER, not AUTOMATIC.
        assertEquals("LOGGED_OUT (USER)", states.get(states.size() - 1));

        // restoreLogin sets the token and the name directly, without a request; that alone makes
        // isLoggedIn true.
        entitlement.restoreLogin("a token from elsewhere", "carol");
        assertEquals("carol", entitlement.getUsername());
        assertTrue(entitlement.isLoggedIn());
    }

    @Test
    public void tokenGoesWithTheRequestsAndIsReplacedByTheOneSentBack() throws Exception {
        // Takes the service's place, so the first request the kiosk sends can be inspected; its
        // single response carries a new token in the Authorization header.
        final MockWebServer service = new MockWebServer();
        service.enqueue(new MockResponse().setBody("<kiosk><publications/></kiosk>").setHeader("Authorization", "Token fresh"));
        service.start();
        try {
            // Set before fixture.start(), which copies config when it builds the kiosk.
            fixture.config = new ResourceKioskConfig(fixture.app.getResources()) {
                @Override
                public String getServiceUrl() {
                    return service.url("/").toString();
                }
            };
            // logged in in an earlier session
            PreferenceManager.getDefaultSharedPreferences(fixture.app).edit().putString("PREF_ENTITLEMENT_ACCESS_TOKEN", "stored").commit();
            // The stored token has to be in the default preferences before start, so that the
            // first sync sends it.
            fixture.start();
            fixture.awaitSync();

            // takeRequest returns the first request the server received: the catalogue fetch from
            // /kiosk.xml, which carries the stored token with the "Token " prefix.
            final RecordedRequest request = service.takeRequest();
            assertEquals("/kiosk.xml", request.getRequestUrl().encodedPath());
            assertEquals("Token stored", request.getHeader("Authorization"));
            // The response header "Token fresh" replaces the stored token; only the part after the
            // prefix is kept.
            assertEquals("fresh", fixture.kiosk.entitlementManager.getAccessToken());
        } finally {
            service.shutdown();
        }
    }

    @Test
    public void refusedTokenLogsOut() throws Exception {
        start();
        entitlement.loginWithPassword("alice", "secret").blockingFirst();
        // Swaps alice's valid token for one the server does not know while keeping her name, so
        // verifyLogin is the step that fails.
        entitlement.restoreLogin("a token the service does not know", "alice");

        final Throwable refused = entitlement.verifyLogin().test().errors().get(0);

        // An unknown token gives error code 4, not the 5 of a wrong password.
        assertEquals(Integer.valueOf(4), ((EntitlementException) refused).getErrorCode());
        assertFalse(entitlement.isLoggedIn());
        // The automatic logout also clears the username, and its reason is AUTOMATIC rather than
        // USER.
        assertNull(entitlement.getUsername());
        assertEquals("LOGGED_OUT (AUTOMATIC)", states.get(states.size() - 1));
        assertFalse(fixture.kiosk.getPurchaseManager().isPurchased(paidIssue()));
    }

    @Test
    public void loginAndLogoutLinks() throws Exception {
        start();
        // map reads the token only after the login has emitted, so it is the token this login
        // received.
        final String token = entitlement.loginWithPassword("alice", "secret").map(result -> entitlement.getAccessToken()).blockingFirst();
        entitlement.logout().blockingLast();
        // the link hands over a login made elsewhere (here: a token the service gave out before)
        final String login = entitlement.loginWithPassword("alice", "secret").map(result -> entitlement.getAccessToken()).blockingFirst();
        // Clears the local login, so after this the login link is the only source of a token.
        entitlement.restoreLogin(null, null);
        // The two logins received different tokens, so the check after the link shows the link's
        // token and not the first one.
        assertNotEquals(token, login);

        // The login link carries the name, the token, comma-separated roles and an encoded
        // success_url; once it is handled, the kiosk opens success_url through the fixture's
        // ActionUrlManager, which records it.
        fixture.manager().handleActionUrl(new ActionUrl(Uri.parse("purple://kiosk/entitlement/login?login_name=alice&token="
                + login + "&roles=reader,editor&success_url=" + Uri.encode("purple://app/home/open")), Collections.emptyMap()));
        // Runs the main looper until the success URL has been recorded.
        KioskFixture.await(() -> fixture.actionUrls.contains("purple://app/home/open"));
        assertEquals(login, entitlement.getAccessToken());
        // The push manager received the roles split at the comma, in link order.
        assertEquals(Arrays.asList("reader", "editor"), fixture.roles);

        // the entitled issue is downloaded; after the logout link it is no longer available
        fixture.kiosk.getIssueManager().downloadIssue(paidIssue());
        // Waits for the download of the entitled issue to finish.
        KioskFixture.await(() -> fixture.kiosk.getIssueManager().getIssueState(paidIssue()) == IssueState.CURRENT);
        fixture.manager().handleActionUrl(new ActionUrl(Uri.parse("purple://kiosk/entitlement/logout?success_url="
                + Uri.encode("purple://kiosk/category/chooser/open")), Collections.emptyMap()));
        KioskFixture.await(() -> fixture.actionUrls.contains("purple://kiosk/category/chooser/open"));
        assertFalse(entitlement.isLoggedIn());
        // After the logout link the downloaded paid issue becomes UNAVAILABLE.
        assertEquals(IssueState.UNAVAILABLE, fixture.kiosk.getIssueManager().getIssueState(paidIssue()));
    }
}
