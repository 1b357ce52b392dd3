/*
 * Startup step that, on an io thread, attaches each presenter from the presenter manager to the
 * application and registers it for activity lifecycle callbacks. Completion is reported on the
 * main thread through PresenterCompleteAction, and errors through PresenterInitErrorConsumer. An
 * exception from any presenter stops the loop, leaving the earlier presenters attached and
 * registered.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.PresenterManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import javax.inject.Provider;

public class PresenterInitializer extends InitializationTask {

    private final Application application;
    private final Provider<PresenterManager> presenterProvider;

    public PresenterInitializer(final Application application, final Provider<PresenterManager> presenterProvider) {
        this.application = application;
        this.presenterProvider = presenterProvider;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        Completable.fromAction(() -> {
            List<Presenter> presenters = this.presenterProvider.get().getPresenters();
            // The size is read once before the loop, so the list must not change while it runs.
            for (int i = 0, l = presenters.size(); i < l; i++) {
                Presenter presenter = presenters.get(i);
                presenter.attach(this.application);
                this.application.registerActivityLifecycleCallbacks(presenter);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PresenterCompleteAction.of(callback), PresenterInitErrorConsumer.of(callback));
    }

}
