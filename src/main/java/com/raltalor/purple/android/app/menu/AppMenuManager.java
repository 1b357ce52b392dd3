package com.raltalor.purple.android.app.menu;

/**
 * The source of the app menu; it is also the app's {@link MenuController}.
 */
public interface AppMenuManager extends MenuController {

    AppMenuEntry getMenuEntryForTargetUrl(String targetUrl);

    void setActiveMenuEntry(String targetUrl);

    void addFilterHandler(FilterHandler filterHandler);

    void removeFilterHandler(FilterHandler filterHandler);

    void setCurrentIssueGroupVisible(boolean visible);

    void setCurrentIssueItemActive();

    /**
     * Emits the menu again, so that the filters are applied again.
     */
    void refreshAppMenu();

    /**
     * Hides entries of the menu.
     */
    interface FilterHandler {

        /**
         * @return true if the entry is hidden.
         */
        boolean filterAppMenuEntry(AppMenuEntry appMenuEntry);
    }
}
