package com.raltalor.purple.android.kiosk.entitlement;

/**
 * Why the login screen is shown; kept in its arguments as the ordinal.
 */
public enum LoginMode {
    /** The app may only be used logged in. */
    APP_START_LOGIN,
    /** The login was found no longer valid. */
    RELOGIN,
    /** The user asked for it. */
    MANUAL_LOGIN
}
