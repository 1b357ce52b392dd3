package com.raltalor.purple.android.app;

/**
 * Adapts the kiosk to the app it runs in.
 */
public interface KioskAdapter {
}
