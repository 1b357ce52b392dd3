package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

/**
 * The engine that shows one storytelling content.
 */
public class StorytellingEngine {

    private final StorytellingContent content;

    StorytellingEngine(final StorytellingContent content) {
        this.content = content;
    }
}
