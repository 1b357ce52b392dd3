package com.raltalor.purple.android.kiosk.purple.search;

import android.support.v4.app.Fragment;

/**
 * Creates the screen of the kiosk's search. The kiosk has no search screen yet (its search API
 * makes no call), and the app menu offers no search field, so nothing asks for one.
 */
public final class SearchFragmentFactory {

    private SearchFragmentFactory() {
    }

    public static Fragment create(final String query) {
        throw new UnsupportedOperationException("The kiosk has no search screen: " + query);
    }
}
