package com.raltalor.purple.android.app.storage;

/**
 * An event of the app that a web page's host may receive.
 */
public class AppEvent {
}
