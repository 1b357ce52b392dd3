package com.raltalor.purple.android.commons.view;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;

/**
 * A screen that sets up the action bar of its activity.
 */
public interface ActionBarConfigProvider {

    /**
     * @return The action bar's configuration, or null to leave it as it is.
     */
    ActionBarConfig getActionBarConfig();
}
