package com.raltalor.purple.android.app;

/**
 * Handles the content the app opens; its queue of issues is what the kiosk sees of it.
 */
public interface ApplicationHandler extends AppQueue {
}
