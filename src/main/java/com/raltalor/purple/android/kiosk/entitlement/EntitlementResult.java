package com.raltalor.purple.android.kiosk.entitlement;

/**
 * The outcome of an entitlement call (login or verification).
 */
public interface EntitlementResult {
}
