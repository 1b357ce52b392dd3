package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

/**
 * Creates the reader's screens of a content and the engine that shows it.
 */
public interface StorytellingFactory {

    StorytellingEngine createStorytellingEngine(StorytellingContent content);

    /**
     * @return The screen of the issue.
     */
    StorytellingPresenter<?, ?> createIssuePresenter(IssueInfo issue);

    /**
     * @return The fragment that shows the loaded bundle of the content.
     */
    Fragment createFragment(IssueInfo issue, String contentName, int contentVersion, String contentId, ContentBundle contentBundle, boolean showToc, TocStyle tocStyle, boolean tocPageLabelsEnabled);
}
