package com.raltalor.purple.storytellingengine.android;

import java.io.Serializable;

/**
 * Where a reader is in a storytelling content; its data is what the app stores to restore it.
 */
public class StorytellingState {

    private final Serializable data;

    public StorytellingState(final Serializable data) {
        this.data = data;
    }

    public Serializable getData() {
        return data;
    }
}
