package com.raltalor.purple.android.presenter.storytelling;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

/**
 * Stand-in (stubs/): the storytelling renderer's fragment factory is not part of this project. It
 * creates the plain {@link StorytellingFragment} stand-in for a loaded bundle.
 */
public final class StorytellingFragmentFactory {

    private StorytellingFragmentFactory() {
    }

    public static Fragment createFragment(final IssueInfo issue, final String contentName, final int contentVersion,
                                          final String contentId, final ContentBundle contentBundle, final boolean showToc,
                                          final TocStyle tocStyle, final boolean tocPageLabelsEnabled) {
        final StorytellingFragment fragment = new StorytellingFragment();
        final Bundle args = new Bundle();
        args.putString(StorytellingFragment.ARG_CONTENT_ID, contentId);
        fragment.setArguments(args);
        fragment.contentBundle = contentBundle;
        return fragment;
    }
}
