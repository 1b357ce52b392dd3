/*
 * RxJava completion action that RemoteConfigInitializer uses to report success to the
 * initialization callback it holds; the constructor is private, so instances come only from the
 * static of factory.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.functions.Action;

final class RemoteConfigCompleteAction implements Action {

    private final InitializationTask.InitializationCallback callback;

    private RemoteConfigCompleteAction(final InitializationTask.InitializationCallback callback) {
        this.callback = callback;
    }

    static Action of(final InitializationTask.InitializationCallback callback) {
        return new RemoteConfigCompleteAction(callback);
    }

    @Override
    public void run() {
        this.callback.onSuccess();
    }

}
