/*
 * Startup step that subscribes to the status manager's status stream on the io scheduler and
 * handles each result on the main thread. When a result's code is OK, its app config is pushed
 * into AppConfig. Every result, whether OK or not, reports success, so a non-OK status never fails
 * this step. Only a stream error is logged and reported as a failure.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicConfigInitializer extends InitializationTask {

    private static final Logger logger = LoggerFactory.getLogger(DynamicConfigInitializer.class);

    private final Provider<AppStatusManager> statusProvider;

    private final Provider<AppConfig> configProvider;

    public DynamicConfigInitializer(final Provider<AppStatusManager> statusProvider, final Provider<AppConfig> configProvider) {
        this.statusProvider = statusProvider;
        this.configProvider = configProvider;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        // Uses observeStatus rather than checkStatus, and the callback's onSuccess runs once for
        // every result the stream emits.
        this.statusProvider.get().observeStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appStatusResult -> {
                    if (appStatusResult.getResponseCode() == AppGuardResponseCode.OK) {
                        // A new AppConfig is taken from the provider for each OK result; the
                        // config carried by a non-OK result is ignored.
                        configProvider.get().update(appStatusResult.getAppConfig());
                    }
                    callback.onSuccess();
                }, throwable -> {
                    logger.warn("Could not init dynamic app config: {}", throwable.getMessage(), throwable);
                    callback.onError(throwable);
                });
    }

}
