package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;

import com.raltalor.purple.android.app.AppQueue;
import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * Provides the reader's services of the app: the store of the reading states.
 */
public class StorytellingPresenterModule {

    private final Application application;

    public StorytellingPresenterModule(final Application application) {
        this.application = application;
    }

    public AppQueue provideAppQueue() {
        return KioskContext.of(application).getAppQueue();
    }
}
