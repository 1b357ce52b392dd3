package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.RemoteConfigManager;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

/**
 * Initialization step that loads the remote config. A failure is wrapped in a new Exception before
 * it reaches the callback.
 */
public class RemoteConfigInitializer extends InitializationTask {

    private final Provider<RemoteConfigManager> appProvider;

    public RemoteConfigInitializer(final Provider<RemoteConfigManager> appProvider) {
        this.appProvider = appProvider;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        // The manager is taken from the provider only when the task runs, not at construction.
        this.appProvider.get().load()
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .subscribe(RemoteConfigCompleteAction.of(callback),
                        throwable -> callback.onError(new Exception(throwable)));
    }

}
