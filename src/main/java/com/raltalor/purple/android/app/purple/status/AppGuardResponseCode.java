package com.raltalor.purple.android.app.purple.status;

/**
 * The outcome of the app status check (the app guard). The order of the constants is kept: dialogs
 * store a code by its ordinal.
 */
public enum AppGuardResponseCode {
    /** The check failed for an unknown reason. */
    UNKNOWN,
    /** The stored status is of another locale, so it cannot be used. */
    LOCALE_CHANGED,
    /** No connection and no stored status. */
    OFFLINE,
    /** The app may run, with the configuration of the check. */
    OK,
    /** The app may not run. */
    FORBIDDEN,
    /** The app must be updated before it may run. */
    UPDATE_REQUIRED
}
