package com.raltalor.purple.android.app;

/**
 * The app's status and the resource files that come with it.
 */
public interface AppStatusProvider extends AppFileManager {
}
