package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.IdentityManager;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

/**
 * Initialization step that makes the installation's identity known to the app's settings. A failure
 * is wrapped in a new Exception before it reaches the callback.
 */
public class RemoteConfigInitializer extends InitializationTask {

    private final Provider<IdentityManager> appProvider;

    public RemoteConfigInitializer(final Provider<IdentityManager> appProvider) {
        this.appProvider = appProvider;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        // The manager is taken from the provider only when the task runs, not at construction.
        this.appProvider.get().runInitialization()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RemoteConfigCompleteAction.of(callback),
                        throwable -> callback.onError(new Exception(throwable)));
    }

}
