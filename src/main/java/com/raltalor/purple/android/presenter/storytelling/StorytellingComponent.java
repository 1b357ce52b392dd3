package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;

import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.commons.cache.FileCacheStore;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentFragment;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentFragmentMembersInjector;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentLoadPresenter;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import de.psdev.asyncotto.EventBus;

/**
 * The reader's component: one event bus, the storytelling factory, the state store and, for each
 * content screen, the presenter that loads its downloaded package.
 */
public final class StorytellingComponent {

    private final Application application;
    private final Provider<EventBus> eventBusProvider = DoubleCheck.provider(EventBusProvider.create());
    private final Provider<StorytellingFactory> storytellingFactoryProvider = StorytellingFactoryProvider.create();
    private final Provider<AppQueue> appQueueProvider;

    public StorytellingComponent(final Application application) {
        this.application = application;
        this.appQueueProvider = StorytellingDelegateProvider.create(new StorytellingPresenterModule(application));
    }

    /**
     * @return The bus the reader's screens post their events on.
     */
    public EventBus getEventBus() {
        return eventBusProvider.get();
    }

    public StorytellingFactory getStorytellingFactory() {
        return storytellingFactoryProvider.get();
    }

    public void inject(final KioskContentFragment fragment) {
        KioskContentFragmentMembersInjector.injectPresenter(fragment, () -> new KioskContentLoadPresenter(fragment.contentId,
                fragment.contentAlias, new FileCacheStore(KioskContext.of(application).getIssueManager(), fragment.contentId, -1),
                appQueueProvider.get(), eventBusProvider.get()));
        KioskContentFragmentMembersInjector.injectEventBus(fragment, eventBusProvider.get());
        KioskContentFragmentMembersInjector.injectContentFactory(fragment, storytellingFactoryProvider.get());
    }
}
