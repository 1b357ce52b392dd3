/*
 * Shows an info screen whose title is a fixed string and whose text is the publication id passed
 * in its arguments, if any.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.os.Bundle;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.KioskInfoScreen;

/**
 * The feed of the channel publications, or of one of them.
 */
public class ChannelFeedScreen extends KioskInfoScreen {

    public static final String ARG_PUBLICATION_ID = "publicationId";

    public static ChannelFeedScreen create() {
        final ChannelFeedScreen screen = new ChannelFeedScreen();
        // An empty Bundle is set so getArguments never returns null, which both create(String) and
        // getText rely on.
        screen.setArguments(new Bundle());
        return screen;
    }

    public static ChannelFeedScreen create(final String publicationId) {
        final ChannelFeedScreen screen = create();
        screen.getArguments().putString(ARG_PUBLICATION_ID, publicationId);
        return screen;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.kiosk_channel_feed_title);
    }

    @Override
    protected CharSequence getText() {
        // Null when the screen was made by create() without an id.
        return getArguments().getString(ARG_PUBLICATION_ID);
    }
}
