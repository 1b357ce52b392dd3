package com.raltalor.purple.android.app.options;

/**
 * Options of test builds.
 */
public interface DeveloperOptions {
}
