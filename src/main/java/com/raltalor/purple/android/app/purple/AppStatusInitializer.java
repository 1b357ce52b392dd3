/*
 * Runs a startup step that asks the status manager for the app's status once and reports the
 * outcome to the initialization callback. The check runs on the io scheduler and the result is
 * handled on the main thread. A result whose code is OFFLINE or UNKNOWN counts as a failure and is
 * wrapped in AppGuardResponseException, so the receiver can still read the full result. Any other
 * code counts as success, and a stream error is logged and passed on unchanged.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.status.AppGuardResponseCode;
import com.raltalor.purple.android.app.purple.status.AppStatusManager;
import com.raltalor.purple.android.app.purple.status.AppStatusResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppStatusInitializer extends InitializationTask {

    private static final Logger logger = LoggerFactory.getLogger(AppStatusInitializer.class);

    private final Provider<AppStatusManager> statusProvider;

    public AppStatusInitializer(final Provider<AppStatusManager> statusProvider) {
        this.statusProvider = statusProvider;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        // A new manager is taken from the provider on every run, and exactly one of the two
        // handlers below reports to the callback.
        this.statusProvider.get().checkStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appStatusResult -> {
                    logger.debug("onAppGuardResponse[response={}]", appStatusResult);
                    AppGuardResponseCode responseCode = appStatusResult.getResponseCode();
                    if (responseCode == AppGuardResponseCode.OFFLINE || responseCode == AppGuardResponseCode.UNKNOWN) {
                        callback.onError(new AppGuardResponseException(appStatusResult));
                    } else {
                        callback.onSuccess();
                    }
                }, throwable -> {
                    logger.warn("Could not check app status: {}", throwable.getMessage(), throwable);
                    callback.onError(throwable);
                });
    }

    /**
     * Carries the status result that failed the check so callers can inspect its code; the message
     * embeds the result's string form.
     */
    public static class AppGuardResponseException extends Exception {
        private static final long serialVersionUID = -3963230552087059565L;
        private final AppStatusResult response;

        AppGuardResponseException(final AppStatusResult response) {
            super("Response " + response);
            this.response = response;
        }

        public AppStatusResult getResponse() {
            return this.response;
        }
    }

}
