/*
 * Supplies the ActionUrlManager held by the KioskContext: each get() asks the injected provider
 * for the context, passes it to KioskModule.provideActionUrlManager and throws
 * NullPointerException if the result is null. Nothing is cached here, so any sharing of the
 * manager depends on how the graph scopes this factory.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.kiosk.KioskContext;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ActionUrlManagerProvider implements Factory<ActionUrlManager> {
    private final Provider<KioskContext> componentProvider;

    public ActionUrlManagerProvider(Provider<KioskContext> componentProvider) {
        this.componentProvider = componentProvider;
    }

    @Override
    public ActionUrlManager get() {
        return provideActionUrlManager();
    }

    public ActionUrlManager provideActionUrlManager() {
        return Preconditions.checkNotNull(KioskModule.provideActionUrlManager(componentProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ActionUrlManagerProvider create(Provider<KioskContext> componentProvider) {
        return new ActionUrlManagerProvider(componentProvider);
    }

    public static ActionUrlManager provideInstance(KioskContext component) {
        return Preconditions.checkNotNull(KioskModule.provideActionUrlManager(component), "Cannot return null from a non-@Nullable @Provides method");
    }
}
