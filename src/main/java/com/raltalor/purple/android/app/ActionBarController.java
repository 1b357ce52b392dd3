package com.raltalor.purple.android.app;

/**
 * An activity whose action bar its fragments control.
 */
public interface ActionBarController {

    android.support.v7.widget.Toolbar getToolbar();

    void showActionBar();

    void hideActionBar();

    void setActionBarTitle(String title);

    /**
     * Shows the page of the url in the activity.
     */
    void loadUrl(String url);
}
