package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.purple.access.AccessOptions;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;

/**
 * Tells that an issue may not be opened, and offers the ways to get access to it.
 */
public class AccessDeniedScreen extends Fragment {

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
        args.putString(ARG_CONTENT_ID, issue.getPath());
        args.putBoolean(ARG_IN_READER, inReader);
        args.putBundle(ARG_ACCESS_OPTIONS, options.toBundle());
        final AccessDeniedScreen screen = new AccessDeniedScreen();
        screen.setArguments(args);
        return screen;
    }
}
