package com.raltalor.purple.android.app;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

/**
 * An activity whose action bar its fragments control.
 */
public interface ActionBarController {

    void setActionBarTitle(String title);

    /**
     * Shows the page of the url in the activity.
     */
    void loadUrl(String url);

    /**
     * Shows the fragment in the activity's container, with the one shown before in the back stack
     * if keepHistory.
     */
    void replaceFragment(Fragment fragment, boolean keepHistory);

    Toolbar getToolbar();

    void showActionBar();

    void hideActionBar();
}
