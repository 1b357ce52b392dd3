package com.raltalor.purple.android.app.purple.config;

/**
 * What the app is: a publisher's app, or the manager app that previews the publisher's content.
 */
public enum AppMode {
    PUBLISHER,
    MANAGER
}
