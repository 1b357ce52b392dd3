package com.raltalor.purple.android.kiosk.purple.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The feed of the channel publications, or of one of them.
 */
public class ChannelFeedScreen extends Fragment {

    public static final String ARG_PUBLICATION_ID = "publicationId";

    public static ChannelFeedScreen create() {
        final ChannelFeedScreen screen = new ChannelFeedScreen();
        screen.setArguments(new Bundle());
        return screen;
    }

    public static ChannelFeedScreen create(final String publicationId) {
        final ChannelFeedScreen screen = create();
        screen.getArguments().putString(ARG_PUBLICATION_ID, publicationId);
        return screen;
    }
}
