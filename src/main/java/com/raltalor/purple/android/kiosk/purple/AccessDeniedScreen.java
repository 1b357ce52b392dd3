/*
 * Builds a kiosk info screen saying an issue may not be opened. Everything it shows is kept in its
 * fragment arguments. create stores the issue's id and path, the reader flag and the access
 * options as a bundle. getText and getActions later read those back to give the text and one
 * action per access route the options allow.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;

import java.util.Map;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.access.AccessOptions;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * Tells that an issue may not be opened, and offers the ways to get access to it.
 */
public class AccessDeniedScreen extends KioskInfoScreen {

    /**
     * Argument keys, public so that other code can read the same bundle.
     */
    public static final String ARG_ISSUE_ID = "issueId";
    public static final String ARG_CONTENT_ID = "contentId";
    public static final String ARG_IN_READER = "inReader";
    public static final String ARG_ACCESS_OPTIONS = "accessOptions";

    /**
     * @param inReader whether access was denied while reading, rather than in the kiosk
     */
    public static AccessDeniedScreen create(final Issue issue, final boolean inReader, final AccessOptions options) {
        final Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, issue.getId());
        // The issue's path is stored as the content id, and getText shows it as the screen's text.
        args.putString(ARG_CONTENT_ID, issue.getPath());
        args.putBoolean(ARG_IN_READER, inReader);
        // The options go in as a nested bundle, so getActions can read their "purchase",
        // "subscribe" and "login" flags without an AccessOptions instance.
        args.putBundle(ARG_ACCESS_OPTIONS, options.toBundle());
        final AccessDeniedScreen screen = new AccessDeniedScreen();
        screen.setArguments(args);
        return screen;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.kiosk_access_denied_title);
    }

    @Override
    protected CharSequence getText() {
        return getArguments().getString(ARG_CONTENT_ID);
    }

    @Override
    protected Map<Integer, String> getActions() {
        final Map<Integer, String> actions = super.getActions();
        final Bundle options = getArguments().getBundle(ARG_ACCESS_OPTIONS);
        if (options.getBoolean("purchase")) {
            actions.put(R.string.purchase, "purple://kiosk/issue/" + getArguments().getString(ARG_ISSUE_ID) + "/purchase");
        }
        if (options.getBoolean("subscribe")) {
            actions.put(R.string.kiosk_subscribe, "purple://kiosk/subscriptions/open");
        }
        if (options.getBoolean("login")) {
            actions.put(R.string.kiosk_login, "purple://kiosk/entitlement/open");
        }
        return actions;
    }
}
