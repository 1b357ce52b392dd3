package com.raltalor.purple.android.kiosk.entitlement;

import io.reactivex.Observable;

/**
 * The login to the entitlement service; while logged in, its token is sent with the kiosk's
 * requests.
 */
public interface EntitlementManager {

    enum LoginState {
        LOGGED_IN,
        LOGGED_OUT,
        LOGGING_IN,
        LOGGING_OUT
    }

    enum LoginStateChangeReason {
        /** The state at start, which no one changed. */
        NONE,
        USER,
        AUTOMATIC
    }

    Observable<EntitlementResult> login(String login);

    Observable<EntitlementResult> loginWithPassword(String login, String password);

    /**
     * Logs in with a token the app got elsewhere.
     */
    void restoreLogin(String accessToken, String username);

    /**
     * Has the service confirm the stored login, and takes the token it replaces it with.
     */
    Observable<EntitlementResult> verifyLogin();

    Observable<Object> logout();

    /**
     * @return The login state, the current one first.
     */
    Observable<LoginStateChange> getLoginState();

    String getAccessToken();

    String getUsername();

    void updateAccessToken(String accessToken);

    void saveLoginName(String loginName);

    boolean isLoggedIn();
}
