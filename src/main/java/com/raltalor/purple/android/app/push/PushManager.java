package com.raltalor.purple.android.app.push;

import com.raltalor.purple.android.app.RoleManager;

/**
 * Registers the app for push messages; the user's roles select the messages it gets.
 */
public interface PushManager extends RoleManager {
}
