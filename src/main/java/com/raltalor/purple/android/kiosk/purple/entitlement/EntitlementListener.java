/*
 * Callback with one hook, onSessionCleared, for reacting to a cleared entitlement session.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

public interface EntitlementListener {

    void onSessionCleared();
}
