/*
 * Dagger factory whose create always returns one shared provider. Each get or provide call asks
 * StorytellingServicesModule for an event bus, so every call yields a new bus, and a null result
 * throws.
 */
package com.raltalor.purple.android.presenter.storytelling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;

/**
 * A {@link Factory} for the {@link EventBus}
 */
@SuppressWarnings("all")
public final class EventBusProvider implements Factory<EventBus> {
    private static final EventBusProvider INSTANCE = new EventBusProvider();

    @Override
    public EventBus get() {
        return provide();
    }

    public EventBus provide() {
        return Preconditions.checkNotNull(StorytellingServicesModule.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EventBusProvider create() {
        return INSTANCE;
    }
}
