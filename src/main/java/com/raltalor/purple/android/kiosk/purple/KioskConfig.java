package com.raltalor.purple.android.kiosk.purple;

/**
 * The kiosk's configuration. Only the search flags are declared so far; the kiosk logic adds the
 * rest of what its callers read.
 */
public interface KioskConfig {

    boolean isFuzzySearch();

    boolean isSortPages();

    boolean isFindAll();
}
