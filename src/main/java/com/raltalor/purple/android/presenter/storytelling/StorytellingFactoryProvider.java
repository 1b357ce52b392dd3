/*
 * Dagger factory whose create always returns one shared instance. Each get calls
 * StorytellingModule.provideStorytellingFactory, which constructs a new
 * DefaultStorytellingFactory, and a null result throws.
 */
package com.raltalor.purple.android.presenter.storytelling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} to create instances of the {@link StorytellingFactory},
 * described in {@link StorytellingModule#provideStorytellingFactory()}
 */
@SuppressWarnings("all")
public final class StorytellingFactoryProvider implements Factory<StorytellingFactory> {

    private static final StorytellingFactoryProvider INSTANCE = new StorytellingFactoryProvider();

    @Override
    public StorytellingFactory get() {
        return provide();
    }

    public StorytellingFactory provide() {
        return Preconditions.checkNotNull(StorytellingModule.provideStorytellingFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StorytellingFactoryProvider create() {
        return INSTANCE;
    }

}
