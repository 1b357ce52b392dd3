package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.purple.detail.IssueDetailRequest;

/**
 * The catalogue of the kiosk: its publications, one publication, or the details of an issue.
 */
public class CatalogScreen extends Fragment {

    public static final String ARG_PUBLICATION_ID = "publicationId";
    public static final String ARG_ISSUE_ID = "issueId";

    public static CatalogScreen create() {
        final CatalogScreen screen = new CatalogScreen();
        screen.setArguments(new Bundle());
        return screen;
    }

    public static CatalogScreen create(final String publicationId) {
        final CatalogScreen screen = create();
        screen.getArguments().putString(ARG_PUBLICATION_ID, publicationId);
        return screen;
    }

    public static CatalogScreen create(final IssueDetailRequest request) {
        final CatalogScreen screen = create(request.getIssue().getPublicationId());
        screen.getArguments().putString(ARG_ISSUE_ID, request.getIssue().getId());
        return screen;
    }
}
