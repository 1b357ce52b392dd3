package com.raltalor.purple.android.app;

/**
 * The app's files, as the kiosk holds them (see {@link AppFileManager}).
 */
public interface AppFiles {
}
