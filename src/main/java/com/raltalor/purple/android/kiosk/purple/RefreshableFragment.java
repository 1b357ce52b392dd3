package com.raltalor.purple.android.kiosk.purple;

/**
 * A kiosk screen that can show new arguments without being replaced.
 */
public interface RefreshableFragment {

    /**
     * Shows the screen again for its current arguments.
     */
    void refresh();
}
