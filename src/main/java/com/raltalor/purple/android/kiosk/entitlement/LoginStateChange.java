/*
 * Pairs a login state with the reason it was entered, as emitted by
 * EntitlementManager.getLoginState().
 */
package com.raltalor.purple.android.kiosk.entitlement;

/**
 * A login state and why it was entered.
 */
public class LoginStateChange {

    private final EntitlementManager.LoginState state;
    private final EntitlementManager.LoginStateChangeReason reason;

    public LoginStateChange(final EntitlementManager.LoginState state, final EntitlementManager.LoginStateChangeReason reason) {
        this.state = state;
        this.reason = reason;
    }

    public EntitlementManager.LoginState getState() {
        return state;
    }

    public EntitlementManager.LoginStateChangeReason getReason() {
        return reason;
    }

    @Override
    public String toString() {
        // Gives, for example, "LOGGED_IN (USER)", using the enums' names.
        return state + " (" + reason + ")";
    }
}
