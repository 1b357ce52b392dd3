package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.TocSettings;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentFragment;

/**
 * The screen of an issue of a channel: shown like a kiosk content.
 */
public class ChannelContentFragment extends KioskContentFragment {

    public static ChannelContentFragment newInstance(final Issue issue, final TocSettings tocSettings) {
        final ChannelContentFragment fragment = new ChannelContentFragment();
        fragment.setArguments(KioskContentFragment.newInstance(issue, tocSettings).getArguments());
        return fragment;
    }
}
