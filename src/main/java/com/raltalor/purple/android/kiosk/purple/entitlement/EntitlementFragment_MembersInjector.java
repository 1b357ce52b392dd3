package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.t;

import de.psdev.a.a_2;

import javax.inject.Provider;

/**
 * Holds injection providers; the static helper shown writes only presenterProvider.
 */
public final class EntitlementFragment_MembersInjector {
    private final Provider<a_2> eventBusProvider;

    private final Provider<t.a_2> viewModelFactoryProvider;

    private final Provider<EntitlementPresenter> presenterProvider;

    public EntitlementFragment_MembersInjector(final Provider<a_2> eventBusProvider,
            final Provider<t.a_2> viewModelFactoryProvider,
            final Provider<EntitlementPresenter> presenterProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.presenterProvider = presenterProvider;
    }

    /**
     * Stores the provider itself, so no presenter exists until getEntitlementPresenter() is
     * called.
     */
    public static void injectPresenter(final EntitlementFragment instance,
            final Provider<EntitlementPresenter> presenterProvider) {
        instance.presenterProvider = presenterProvider;
    }
}
