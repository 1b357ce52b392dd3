package com.raltalor.purple.android.kiosk.purple.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.KioskInfoScreen;

/**
 * Makes the kiosk's search screen for a query of the menu's search.
 */
public final class SearchFragmentFactory {

    public static final String ARG_QUERY = "query";

    private SearchFragmentFactory() {
    }

    public static Fragment create(final String query) {
        final Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        final SearchScreen screen = new SearchScreen();
        screen.setArguments(args);
        return screen;
    }

    /**
     * The search of the kiosk, with the query searched for.
     */
    public static class SearchScreen extends KioskInfoScreen {

        @Override
        protected CharSequence getTitle() {
            return getString(R.string.kiosk_search_title);
        }

        @Override
        protected CharSequence getText() {
            return getArguments().getString(ARG_QUERY);
        }
    }
}
