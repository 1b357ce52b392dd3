package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

/**
 * Creates the engine of a content.
 */
public final class StorytellingEngineFactory {

    private StorytellingEngineFactory() {
    }

    public static StorytellingEngine create(final StorytellingContent content) {
        return new StorytellingEngine(content);
    }
}
