/*
 * Checks the entitlement API end to end against a stub server over a temporary folder, using the
 * Retrofit API the kiosk module builds. Setup writes the server's user file before starting it, so
 * the server knows one user with a password and two entitlements. Refused calls surface as
 * HttpException, and the helper reads the errorCode from its JSON error body.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raltalor.purple.android.kiosk.purple.KioskModule;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.adapter.rxjava2.Result;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EntitlementApiTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    private EntitlementAPI api;

    @Before
    public void setUp() throws Exception {
        // The two entitlements are listed in the order login is expected to return them.
        Files.write(new File(folder.getRoot(), "users.properties").toPath(),
                "alice=secret\nalice.entitlements=news/i2,news.monthly\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the server pick a free port, so the base URL is read back from it.
        server = StubServer.start(folder.getRoot(), 0);
        api = KioskModule.provideEntitlementApi(KioskModule.provideGsonRetrofit(new OkHttpClient(), HttpUrl.parse(server.getBaseUrl())));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The errorCode of a refused call's body, which EntitlementException reads. */
    private static int errorCode(Throwable error) throws Exception {
        // Assumes an HttpException whose body is a JSON object with an integer errorCode; any
        // other error fails with a cast or parse exception.
        JsonObject body = JsonParser.parseString(((HttpException) error).response().errorBody().string()).getAsJsonObject();
        return body.get("errorCode").getAsInt();
    }

    @Test
    public void loginIsAcceptedVerifiedAndLoggedOut() throws Exception {
        LoginResponse login = api.login("alice", "secret").blockingFirst();
        assertEquals(Arrays.asList("news/i2", "news.monthly"), login.getEntitlements());

        LoginResponse verified = api.verifyLogin(login.getAccessToken()).blockingFirst();
        // Verifying hands out a new token, so the next call can show that the old one is refused.
        assertNotEquals(login.getAccessToken(), verified.getAccessToken());
        // the replaced token is refused as no longer valid
        Throwable refused = api.verifyLogin(login.getAccessToken()).test().errors().get(0);
        assertEquals(403, ((HttpException) refused).code());
        assertEquals(4, errorCode(refused));

        // Logout is wrapped in a Result, so success is checked through isError and the raw 204
        // status, not a body.
        Result<Void> logout = api.logout(verified.getAccessToken()).blockingFirst();
        assertFalse(logout.isError());
        assertEquals(204, logout.response().code());
    }

    @Test
    public void loginIsRefusedWithTheErrorCode() throws Exception {
        Throwable wrongPassword = api.login("alice", "guess").test().errors().get(0);
        assertEquals(401, ((HttpException) wrongPassword).code());
        assertEquals(5, errorCode(wrongPassword));
        // The one-argument login for a user the file does not list is refused with code 2.
        assertEquals(2, errorCode(api.login("bob").test().errors().get(0)));
    }
}
