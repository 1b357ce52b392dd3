/*
 * Dagger factory for AppQueue that keeps the StorytellingPresenterModule instance it is given and
 * calls that module's provideAppQueue on each get or provide. Unlike the factories for static
 * module methods, create returns a new factory every time, bound to the module passed in. A null
 * queue fails with the given message.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.AppQueue;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * A {@link Factory} to create instances of the {@link AppQueue}, described in {@link StorytellingPresenterModule#provideAppQueue()}
 */
@SuppressWarnings("all")
public final class StorytellingDelegateProvider implements Factory<AppQueue> {
    private final StorytellingPresenterModule module;

    public StorytellingDelegateProvider(StorytellingPresenterModule module) {
        this.module = module;
    }

    @Override
    public AppQueue get() {
        return provide();
    }

    public AppQueue provide() {
        return Preconditions.checkNotNull(module.provideAppQueue(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StorytellingDelegateProvider create(StorytellingPresenterModule module) {
        return new StorytellingDelegateProvider(module);
    }
}
