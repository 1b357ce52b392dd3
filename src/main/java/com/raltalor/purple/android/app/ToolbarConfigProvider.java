package com.raltalor.purple.android.app;

/**
 * A screen that sets up the toolbar of its activity.
 */
public interface ToolbarConfigProvider {

    /**
     * @return The toolbar's configuration, or null to leave it as it is.
     */
    ActionBarDelegate.ActionBarConfig getToolbarConfig();
}
