package com.raltalor.purple.android.app;

/**
 * An activity with the app menu.
 */
public interface AppMenuActivity {

    /**
     * Hides the loading indicator of the activity.
     */
    void hideLoading();
}
