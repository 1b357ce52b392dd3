/*
 * Supplies the event bus built by KioskModule.provideEventBus.
 */
package com.raltalor.purple.android.kiosk.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusProvider implements Factory<de.psdev.asyncotto.EventBus> {
    /**
     * The factory has no dependencies, so every create() call returns this one instance. It holds
     * no bus itself, and each get() builds a new OttoEventBus.
     */
    private static final EventBusProvider INSTANCE = new EventBusProvider();

    @Override
    public de.psdev.asyncotto.EventBus get() {
        return provideEventBus();
    }

    public de.psdev.asyncotto.EventBus provideEventBus() {
        return Preconditions.checkNotNull(KioskModule.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EventBusProvider create() {
        return INSTANCE;
    }
}
