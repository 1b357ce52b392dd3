/*
 * Startup step that registers the given push registrar as a listener with the push manager, which
 * is fetched from its provider each time the step runs. It then reports success right away without
 * waiting for any push. An exception thrown during registration propagates out of execute instead
 * of reaching the callback.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.push.PushRegistrar;
import com.raltalor.purple.android.app.push.PushManager;

import javax.inject.Provider;

public class PushListenerInitializer extends InitializationTask {

    private final Provider<PushManager> pushManagerProvider;

    private final PushRegistrar pushListener;

    public PushListenerInitializer(final Provider<PushManager> pushManagerProvider, final PushRegistrar pushListener) {
        this.pushManagerProvider = pushManagerProvider;
        this.pushListener = pushListener;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        this.pushManagerProvider.get().registerPushListener(this.pushListener);
        callback.onSuccess();
    }

}
