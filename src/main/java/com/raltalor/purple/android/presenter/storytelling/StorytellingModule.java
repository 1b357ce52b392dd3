package com.raltalor.purple.android.presenter.storytelling;

import dagger.Module;
import dagger.Provides;

/**
 * The module providing the creation of the {@link StorytellingFactory}.
 */
@Module
public abstract class StorytellingModule {

    @Provides
    public static StorytellingFactory provideStorytellingFactory() {
        // Each call returns a new factory, because no scope is declared here.
        return new DefaultStorytellingFactory();
    }

}
