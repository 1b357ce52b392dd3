/*
 * Static setters that write the fragment's package-private dependency fields directly. They must
 * run before the fragment uses those fields.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.presenter.storytelling.StorytellingFactory;

import javax.inject.Provider;

import de.psdev.asyncotto.EventBus;

// Members injector
public final class KioskContentFragmentMembersInjector {
    public static void injectPresenter(KioskContentFragment instance, Provider<KioskContentLoadPresenter> presenterProvider) {
        // Stores the provider itself, so presenter creation is deferred to each getPresenter call.
        instance.presenterProvider = presenterProvider;
    }

    public static void injectEventBus(KioskContentFragment instance, EventBus eventBus) {
        instance.eventBus = eventBus;
    }

    public static void injectContentFactory(KioskContentFragment instance, StorytellingFactory contentFactory) {
        // The parameter name differs from the target: the content factory lands in
        // fragmentFactory.
        instance.fragmentFactory = contentFactory;
    }

    private final Provider<KioskContentLoadPresenter> presenterProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<StorytellingFactory> contentFactoryProvider;

    public KioskContentFragmentMembersInjector(Provider<KioskContentLoadPresenter> presenterProvider, Provider<EventBus> eventBusProvider, Provider<StorytellingFactory> contentFactoryProvider) {
        this.presenterProvider = presenterProvider;
        this.eventBusProvider = eventBusProvider;
        this.contentFactoryProvider = contentFactoryProvider;
    }
}
