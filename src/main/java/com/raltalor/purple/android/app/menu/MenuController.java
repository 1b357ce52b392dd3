package com.raltalor.purple.android.app.menu;

/**
 * Basic menu handling interface.
 */
public interface MenuController {

    /**
     * Interface for a filter on menu items, which allow to hide certain entries from the menu.
     */
    interface ItemFilter {

        /**
         * Apply the filter.
         *
         * @param item a menu item to filter.
         * @return true, if the menu item will be filtered.
         */
        boolean accepts(final AppMenuItem item);
    }

    /**
     * Allow to add a filter on the menu.
     *
     * @param filter the filter to apply.
     */
    void addFilter(final ItemFilter filter);

    /**
     * Remove a filter from the menu.
     *
     * @param filter to remove
     */
    void removeFilter(final ItemFilter filter);

    /**
     * Set the menu visible, which means that it can be made accessable.
     *
     * @param visible set to true, if the menu is visible, false otherwise.
     */
    void setVisible(final boolean visible);

    /**
     * Immediately make the menu visible.
     */
    void showMenu();

    /**
     * Immediately hide the menu.
     */
    void hideMenu();

    /**
     * Remove an item from the menu.
     *
     * @param id the item id to remove.
     */
    void removeItem(final String id);

    /**
     * Gets an item from the menu.
     *
     * @param id of the item to find
     *
     * @return the item with given id
     */
    AppMenuItem findItem(final String id);
}
