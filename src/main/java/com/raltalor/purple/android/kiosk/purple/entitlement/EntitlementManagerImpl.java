/*
 * Keeps the entitlement login. The access token and username live in Preferences, a
 * BehaviorSubject publishes login state changes, and the entitlement store receives the
 * entitlements from each login or verification response. login, loginWithPassword, verifyLogin and
 * logout wrap EntitlementAPI calls in deferred observables, so their state emissions and API calls
 * happen on each subscription rather than at call time. Failures pass through LoginErrorHandler,
 * which turns them into EntitlementException and, on HTTP 403, wipes the stored login. The manager
 * also serves settings values: forced login always, and username and token while logged in.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import static com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginState.LOGGED_IN;
import static com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginState.LOGGED_OUT;
import static com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginState.LOGGING_IN;
import static com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginState.LOGGING_OUT;
import static com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginStateChangeReason.NONE;
import static com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginStateChangeReason.USER;

import android.text.TextUtils;

import com.raltalor.purple.android.app.EntitlementStore;
import com.raltalor.purple.android.app.settings.SettingsProvider;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementResult;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;

public class EntitlementManagerImpl implements SettingsProvider.SettingsListener, EntitlementManager {

    final static Logger LOG = LoggerFactory.getLogger(EntitlementManagerImpl.class);

    /**
     * Empty annotation array passed when asking Retrofit for the EntitlementException body
     * converter.
     */
    final static Annotation[] NO_ANNOTATIONS = new Annotation[0];

    final Retrofit retrofit;

    final EntitlementStore accountStore;

    /**
     * Holds the latest login state, so every new subscriber to getLoginState() first receives the
     * current value.
     */
    final BehaviorSubject<LoginStateChange> loginStateSubject;

    private final EntitlementAPI entitlementApi;

    private final Preferences preferences;

    private final KioskConfig settings;

    private final KioskEventBus featureFlags;

    public EntitlementManagerImpl(KioskConfig settings, Preferences preferences, Retrofit retrofit, EntitlementAPI entitlementApi, KioskEventBus featureFlags,
            EntitlementStore accountStore, SettingsProvider settingsProvider) {
        this.settings = settings;
        this.preferences = preferences;
        this.retrofit = retrofit;
        this.entitlementApi = entitlementApi;
        this.featureFlags = featureFlags;
        this.accountStore = accountStore;

        // Set from the stored token, so a login persisted before this instance was built counts as
        // present from the start.
        featureFlags.setFlag("HAS_ENTITLEMENT_LOGIN", isLoggedIn());

        if (settingsProvider != null) {
            settingsProvider.addListener(this);
        }

        // Created after the token check so the first state reflects the persisted login, with
        // reason NONE because no user action caused it.
        loginStateSubject = BehaviorSubject.createDefault(new LoginStateChange(isLoggedIn() ? LOGGED_IN : LOGGED_OUT, NONE));
    }

    @Override
    public Observable<EntitlementResult> login(final String login) {
        // Emits LOGGING_IN on subscribe. On a response, the token, login name and entitlements are
        // stored before LOGGED_IN is emitted, so observers of LOGGED_IN can already read them.
        // This variant leaves the HAS_ENTITLEMENT_LOGIN flag unchanged.
        return Observable.defer(() -> {
            loginStateSubject.onNext(new LoginStateChange(LOGGING_IN, LoginStateChangeReason.USER));
            return entitlementApi.login(login)
                    .doOnNext(loginResponse -> {
                        saveAccessToken(loginResponse.getAccessToken());
                        saveLoginName(login);
                        accountStore.updateEntitlements(loginResponse.getEntitlements());
                        loginStateSubject.onNext(new LoginStateChange(LOGGED_IN, LoginStateChangeReason.USER));
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(USER));
        });
    }

    @Override
    public Observable<EntitlementResult> loginWithPassword(final String login, final String password) {
        return Observable.defer(() -> {
            loginStateSubject.onNext(new LoginStateChange(LOGGING_IN, LoginStateChangeReason.USER));
            // Same sequence as login(String), but it also sets HAS_ENTITLEMENT_LOGIN to true
            // before storing the token.
            return entitlementApi.login(login, password)
                    .doOnNext(loginResponse -> {
                        if (featureFlags != null) {
                            featureFlags.setFlag("HAS_ENTITLEMENT_LOGIN", true);
                        }
                        saveAccessToken(loginResponse.getAccessToken());
                        saveLoginName(login);
                        accountStore.updateEntitlements(loginResponse.getEntitlements());
                        loginStateSubject.onNext(new LoginStateChange(LOGGED_IN, USER));
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(USER));
        });
    }

    @Override
    public void restoreLogin(final String accessToken, final String username) {
        saveAccessToken(accessToken);
        if (!TextUtils.isEmpty(username)) {
            saveLoginName(username);
        } else {
            clearUsername();
        }
        loginStateSubject.onNext(new LoginStateChange(LOGGED_IN, USER));
    }

    @Override
    public Observable<EntitlementResult> verifyLogin() {
        return Observable.defer(() -> {
            // Without a token there is nothing to verify: it emits a LoginResponse with null token
            // and entitlements and leaves state and storage alone.
            if (!isLoggedIn()) {
                return Observable.just(new LoginResponse(null, null));
            }

            // A successful check may return a new token, which replaces the stored one, and
            // refreshes entitlements. Errors use reason AUTOMATIC, and only a 403 ends the login.
            return entitlementApi.verifyLogin(getAccessToken())
                    .doOnNext(loginResponse -> {
                        saveAccessToken(loginResponse.getAccessToken());
                        accountStore.updateEntitlements(loginResponse.getEntitlements());
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(LoginStateChangeReason.AUTOMATIC));
        });
    }

    @Override
    public Observable<Object> logout() {
        return Observable.defer(() -> {
            // Already logged out: Success is emitted at once, with no API call and no state
            // change.
            if (!isLoggedIn()) {
                return Observable.just(LogoutResult.Success.INSTANCE);
            }
            loginStateSubject.onNext(new LoginStateChange(LOGGING_OUT, LoginStateChangeReason.USER));
            return entitlementApi.logout(getAccessToken())
                    .doOnTerminate(() -> {
                        if (featureFlags != null) {
                            featureFlags.setFlag("HAS_ENTITLEMENT_LOGIN", false);
                        }
                        clearAccessToken();
                        clearUsername();
                        accountStore.updateEntitlements(null);
                        loginStateSubject.onNext(new LoginStateChange(LOGGED_OUT, LoginStateChangeReason.USER));
                    })
                    .onErrorResumeNext(new LoginErrorHandler<>(USER))
                    .map(response -> {
                        final LogoutResult logoutResult;
                        // Turns the call's result into a LogoutResult: the HTTP error body text if
                        // there is one, else the status line, e.g. code 500 with message "Internal
                        // Server Error" gives "Error with response: 500 Internal Server Error".
                        // Without an HTTP response it uses the error's message; otherwise the
                        // result is Success. Reading the body can throw IOException, which the map
                        // passes on as an error.
                        if (response.isError()) {
                            final retrofit2.Response responseRaw = response.response();
                            if (responseRaw != null) {
                                final ResponseBody errorBody = responseRaw.errorBody();
                                if (errorBody != null) {
                                    logoutResult = new LogoutResult.Failure(errorBody.string());
                                } else {
                                    logoutResult = new LogoutResult.Failure(String.format(Locale.ENGLISH, "Error with response: %d %s",
                                            responseRaw.code(),
                                            responseRaw.message()));
                                }
                            } else {
                                final Throwable error = response.error();
                                if (error != null) {
                                    logoutResult = new LogoutResult.Failure(error.getMessage());
                                } else {
                                    logoutResult = new LogoutResult.Failure(String.format("Unknown error: %s", response));
                                }
                            }
                        } else {
                            logoutResult = LogoutResult.Success.INSTANCE;
                        }
                        return logoutResult;
                    });
        });
    }

    @Override
    public Observable<LoginStateChange> getLoginState() {
        return loginStateSubject;
    }

    @Override
    public String getAccessToken() {
        return preferences.getString("PREF_ENTITLEMENT_ACCESS_TOKEN", null);
    }

    @Override
    public String getUsername() {
        return preferences.getString("PREF_ENTITLEMENT_USERNAME", null);
    }

    @Override
    public void updateAccessToken(String accessToken) {
        LOG.debug("updateAccessToken");
        saveAccessToken(accessToken);
    }

    @Override
    public void saveLoginName(String loginName) {
        LOG.debug("updateLoginName[loginName={}]", loginName);
        preferences.putString("PREF_ENTITLEMENT_USERNAME", loginName);
    }

    @Override
    public boolean isLoggedIn() {
        // The stored token is the only login marker: null or empty means logged out, whatever the
        // state subject last emitted.
        return !TextUtils.isEmpty(getAccessToken());
    }

    @Override
    public String resolve(String key) {
        // Builds the full map on each call, so it reflects current preferences. Keys absent from
        // it, such as entitlement_token when logged out, resolve to null.
        return getValues().get(key);
    }

    @Override
    public Map<String, String> getValues() {
        final Map<String, String> map = new HashMap<>(2);
        // Always present, as the string "true" or "false".
        map.put("entitlement_forced_login_enabled", String.valueOf(settings.isForcedLoginEnabled()));
        if (isLoggedIn()) {
            // Login and token are added only while logged in. The username may be null if none was
            // saved, e.g. after restoreLogin with an empty name.
            map.put("entitlement_login", getUsername());
            map.put("entitlement_token", getAccessToken());
        }
        return map;
    }

    private void saveAccessToken(final String accessToken) {
        LOG.debug("saveAccessToken");
        preferences.putString("PREF_ENTITLEMENT_ACCESS_TOKEN", accessToken);
    }

    /**
     * Removing the key makes getAccessToken return null, so isLoggedIn turns false.
     */
    void clearAccessToken() {
        preferences.remove("PREF_ENTITLEMENT_ACCESS_TOKEN");
    }

    void clearUsername() {
        preferences.remove("PREF_ENTITLEMENT_USERNAME");
    }

    /**
     * Maps any failure of an entitlement call to an EntitlementException error, adjusting the
     * stored login and state on the way. The reason records whether a user action or an automatic
     * check failed.
     */
    private class LoginErrorHandler<T> implements Function<Throwable, Observable<? extends T>> {

        private final LoginStateChangeReason reason;

        public LoginErrorHandler(LoginStateChangeReason reason) {
            this.reason = reason;
        }

        @Override
        public Observable<? extends T> apply(Throwable throwable) throws Exception {
            if (throwable instanceof HttpException) {
                final HttpException httpException = (HttpException) throwable;
                // A 403 forces a logout: flag, token, username and entitlements are cleared as in
                // logout, and LOGGED_OUT carries this handler's reason.
                if (httpException.response().code() == 403) {
                    LOG.warn("Forbidden error during entitlement call, removing login information (force logout)");
                    if (featureFlags != null) {
                        featureFlags.setFlag("HAS_ENTITLEMENT_LOGIN", false);
                    }
                    clearAccessToken();
                    clearUsername();
                    accountStore.updateEntitlements(null);
                    loginStateSubject.onNext(new LoginStateChange(LOGGED_OUT, reason));
                } else if (loginStateSubject.getValue().getState() == LOGGING_IN) {
                    loginStateSubject.onNext(new LoginStateChange(LOGGED_OUT, reason));
                }

                // The error body is parsed into an EntitlementException so the server's errorCode
                // and errorMessage reach the caller. If reading or parsing throws IOException, a
                // code-1 exception with an empty message wraps it instead.
                final Converter<ResponseBody, EntitlementException> converter = retrofit.responseBodyConverter(EntitlementException.class, NO_ANNOTATIONS);
                try {
                    return Observable.error(converter.convert(httpException.response().errorBody()));
                } catch (IOException e) {
                    return Observable.error(new EntitlementException(1, "", e));
                }
            }

            // An existing login is kept on any failure but a 403, and only a pending LOGGING_IN is
            // rolled back (here and in the HTTP branch) so the state does not stay in progress.
            if (loginStateSubject.getValue().getState() == LOGGING_IN) {
                loginStateSubject.onNext(new LoginStateChange(LOGGED_OUT, reason));
            }
            // Network and other non-HTTP failures become code 1 with an empty message and the
            // original throwable as cause, which getLocalizedMessage shows as the unknown-error
            // text.
            return Observable.error(new EntitlementException(1, "", throwable));
        }
    }
}
