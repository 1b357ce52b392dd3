/*
 * Holds the providers for the fragment's injected fields and assigns the presenter provider to an
 * EntitlementFragment. injectPresenter stores the provider itself, not a presenter, so the
 * fragment resolves its presenter only when getEntitlementPresenter is called.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.ViewModelProvider;

import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class EntitlementFragment_MembersInjector {
    private final Provider<EventBus> eventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<EntitlementPresenter> presenterProvider;

    public EntitlementFragment_MembersInjector(final Provider<EventBus> eventBusProvider,
            final Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
            final Provider<EntitlementPresenter> presenterProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.presenterProvider = presenterProvider;
    }

    /**
     * Static, so it can be called without an injector instance; it writes the fragment's
     * package-private field directly.
     */
    public static void injectPresenter(final EntitlementFragment instance,
            final Provider<EntitlementPresenter> presenterProvider) {
        instance.presenterProvider = presenterProvider;
    }
}
