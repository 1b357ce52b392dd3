package com.raltalor.purple.storytellingengine.android;

/**
 * The engine's services for one content.
 */
public interface AppComponents {

    StorytellingLog getStorytellingLog();
}
