package com.raltalor.purple.android.app;

/**
 * An activity with the app menu (a drawer) and the action bar its screens control.
 */
public interface AppMenuActivity {

    /**
     * Hides the loading indicator of the activity.
     */
    void hideLoading();

    /**
     * @return true if the menu was open and is closed now.
     */
    boolean closeAppMenu();

    void lockDrawer();

    void unlockDrawer();

    void hideSystemUi();

    void showSystemUi();

    void setActionBarContent(boolean showLogo, boolean showTitle);

    void setToolbarScrollable(boolean scrollable);

    void setImmersiveActionBar(boolean immersive);

    void openInBrowser(String url);

    void openInAppBrowser(String url, boolean hideOnClose, boolean showAddressBar, boolean showCustomTitle);
}
