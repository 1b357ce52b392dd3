/*
 * RxJava completion action that reports success to the initialization callback it holds; because
 * the constructor is private, instances come only from the static of factory.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.functions.Action;

final class PresenterCompleteAction implements Action {

    private final InitializationTask.InitializationCallback callback;

    private PresenterCompleteAction(final InitializationTask.InitializationCallback callback) {
        this.callback = callback;
    }

    static Action of(final InitializationTask.InitializationCallback callback) {
        return new PresenterCompleteAction(callback);
    }

    @Override
    public void run() {
        this.callback.onSuccess();
    }

}
