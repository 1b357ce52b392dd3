/*
 * Dagger module with static providers for the storytelling presenter's services: a
 * ConnectivityChecker built from the application and the connectivity manager, and an Otto-backed
 * event bus. Neither method caches anything, so each call creates a new object.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.ConnectivityChecker;

import dagger.Module;
import dagger.Provides;
import de.psdev.asyncotto.EventBus;
import de.psdev.asyncotto.OttoEventBus;

/**
 * A module which provides some services for {@link com.raltalor.purple.android.presenter.storytelling.StorytellingPresenter}
 */
@Module
public class StorytellingServicesModule {

    @Provides
    public static ConnectivityMonitor provideNetworkHelper(Application application, ConnectivityManager connectivityManager) {
        return new ConnectivityChecker(application, connectivityManager);
    }

    @Provides
    public static EventBus provideEventBus() {
        return new OttoEventBus("StorytellingPresenterEventBus");
    }

}
