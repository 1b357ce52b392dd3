package com.raltalor.purple.android.app.menu;

/**
 * An entry of the app menu; choosing it handles its action url.
 */
public interface AppMenuItem {

    String getActionUrl();
}
