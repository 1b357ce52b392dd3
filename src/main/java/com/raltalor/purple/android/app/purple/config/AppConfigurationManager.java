package com.raltalor.purple.android.app.purple.config;

/**
 * The features of the app that its configuration switches on and off.
 */
public interface AppConfigurationManager {

    boolean isSearchEnabled();

    boolean isFeedbackEnabled();

    boolean isBookmarksEnabled();

    boolean isComposerConnectEnabled();
}
