/*
 * Builds the app's two presenters once, kiosk first and workspace second, and serves them as one
 * fixed list; the version report merges each presenter's own version map into one map.
 */
package com.raltalor.purple.android.app.purple.presenter;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentPresenter;
import com.raltalor.purple.android.presenter.storytelling.workspace.WorkspaceContentPresenter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The presenters of the app: the reader of the kiosk's contents and the one of the workspace's.
 */
public class PurplePresenterManager implements PresenterManager {

    private final Application application;
    private final AppConfig appConfig;
    private final List<Presenter> presenters;

    public PurplePresenterManager(final Application application, final AppConfig appConfig) {
        this.application = application;
        this.appConfig = appConfig;
        // Arrays.asList gives a fixed-size list, so callers of getPresenters get this same list
        // and cannot add or remove presenters; the order here is the order they see.
        this.presenters = Arrays.asList(new KioskContentPresenter(application), new WorkspaceContentPresenter(application));
    }

    @Override
    public List<Presenter> getPresenters() {
        return presenters;
    }

    @Override
    public Map<String, String> getVersionInfo() {
        final Map<String, String> versions = new HashMap<>();
        for (final Presenter presenter : presenters) {
            // Presenters are merged in list order, so on a key both report, the workspace
            // presenter's value replaces the kiosk presenter's.
            versions.putAll(presenter.getVersionInfo());
        }
        return versions;
    }
}
