package com.raltalor.purple.android.app.purple.connect.composer;

/**
 * The bindings of the composer connect screen that the app's component does not have.
 */
public class ComposerConnectActivityModule {
}
