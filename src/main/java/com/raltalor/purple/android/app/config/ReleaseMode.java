package com.raltalor.purple.android.app.config;

/**
 * The kind of build the app runs as.
 */
public enum ReleaseMode {
    TEST,
    RELEASE
}
