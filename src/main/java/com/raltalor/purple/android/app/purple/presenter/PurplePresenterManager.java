package com.raltalor.purple.android.app.purple.presenter;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The presenters of the app. The reader's presenters are not part of the app yet: there are none,
 * so there are no versions to tell either.
 */
public class PurplePresenterManager implements PresenterManager {

    private final Application application;
    private final AppConfig appConfig;

    public PurplePresenterManager(final Application application, final AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
    }

    @Override
    public List<Presenter> getPresenters() {
        return Collections.emptyList();
    }

    @Override
    public Map<String, String> getVersionInfo() {
        return Collections.emptyMap();
    }
}
