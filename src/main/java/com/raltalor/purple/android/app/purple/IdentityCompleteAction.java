package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.functions.Action;

/**
 * Reports success to the initialization callback once the installation's identity is known to
 * the settings. Instances are created only through of.
 */
final class IdentityCompleteAction implements Action {

    private final InitializationTask.InitializationCallback callback;

    private IdentityCompleteAction(final InitializationTask.InitializationCallback callback) {
        this.callback = callback;
    }

    static Action of(final InitializationTask.InitializationCallback callback) {
        return new IdentityCompleteAction(callback);
    }

    @Override
    public void run() {
        this.callback.onSuccess();
    }

}
