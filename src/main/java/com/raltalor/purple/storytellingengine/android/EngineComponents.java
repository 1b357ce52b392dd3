package com.raltalor.purple.storytellingengine.android;

import android.content.Context;

/**
 * The engine's services for one content: its log, the context of its screen and its threads.
 */
public interface EngineComponents {

    StorytellingLog getStorytellingLog();

    ContextProvider getContextProvider();

    ThreadProvider getThreadProvider();

    /**
     * Gives the context of the content's screen.
     */
    interface ContextProvider {

        Context getContext();
    }
}
