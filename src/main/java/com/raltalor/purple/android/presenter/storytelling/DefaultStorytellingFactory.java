/*
 * Builds storytelling pieces by handing work to other factories and by choosing a presenter from
 * the runtime type of the issue. Engines come from StorytellingEngineFactory and plain fragments
 * from StorytellingFragmentFactory, with every argument passed through unchanged. For an Issue,
 * the table-of-contents settings come from its category, and the channel lookup picks a channel or
 * a kiosk fragment. A KioskIssueGroup reads the settings through its contained issue and always
 * gets a kiosk fragment. Any other IssueInfo is rejected.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.KioskIssueLookup;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskIssueGroup;
import com.raltalor.purple.android.kiosk.purple.model.entities.TocSettings;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelContentFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentFragment;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

/**
 * The default implementation of the {@link StorytellingFactory}
 */
public class DefaultStorytellingFactory implements StorytellingFactory {

    @Override
    public StorytellingEngine createStorytellingEngine(StorytellingContent content) {
        return StorytellingEngineFactory.create(content);
    }

    @Override
    public StorytellingPresenter<?, ?> createIssuePresenter(IssueInfo issue) {
        StorytellingPresenter<?, ?> presenter;
        if (issue instanceof Issue) {
            final Issue currentIssue = (Issue) issue;
            final TocSettings tocSettings = currentIssue.getCategory().getTocSettings();
            // This branch alone decides between the two fragment types. For example, an issue the
            // lookup reports as a channel issue gets a ChannelContentFragment, built with the same
            // settings a kiosk fragment would get.
            if (KioskIssueLookup.isChannelIssue(currentIssue)) {
                presenter = ChannelContentFragment.newInstance(currentIssue, tocSettings);
            } else {
                presenter = KioskContentFragment.newInstance(currentIssue, tocSettings);
            }
        } else if (issue instanceof KioskIssueGroup) {
            KioskIssueGroup currentIssueGroup = (KioskIssueGroup) issue;
            TocSettings tocSettings = currentIssueGroup.getIssue().getCategory().getTocSettings();
            // The group itself, not its contained issue, is handed to the fragment; only the
            // settings are read from the contained issue.
            presenter = KioskContentFragment.newInstance(issue, tocSettings);
        } else {
            // A null issue also ends here, because instanceof is false for null, and String.format
            // prints it as "null".
            throw new IllegalArgumentException(String.format("Only Issues and PreviewIssues are supported, got %s", issue));
        }
        return presenter;
    }

    @Override
    public Fragment createFragment(IssueInfo issue, String contentName, int contentVersion, String contentId, ContentBundle contentBundle, boolean showToc, TocStyle tocStyle, boolean tocPageLabelsEnabled) {
        return StorytellingFragmentFactory.createFragment(issue, contentName, contentVersion, contentId, contentBundle, showToc, tocStyle, tocPageLabelsEnabled);
    }

}
