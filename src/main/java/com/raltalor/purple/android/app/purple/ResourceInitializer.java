/*
 * Runs the resource update as an initialization step: it fetches a ResourceManager from the
 * provider on each execute, runs update on an I/O thread and reports back on the main thread. A
 * result that carries an error goes to onError. A failed stream also goes to onError, and both a
 * successful result and plain completion report onSuccess.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;
import com.raltalor.purple.android.app.purple.status.ResourceManager;

import javax.inject.Provider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initialization step that updates the app's resources: the archive of the app configuration if it
 * is newer, else the shipped one.
 */
public class ResourceInitializer extends InitializationTask {

    private static final Logger logger = LoggerFactory.getLogger(ResourceInitializer.class);

    private final Provider<ResourceManager> resourceProvider;

    public ResourceInitializer(final Provider<ResourceManager> resourceProvider) {
        this.resourceProvider = resourceProvider;
    }

    @Override
    protected void execute(final InitializationCallback callback) {
        // subscribeOn moves the update off the caller's thread; observeOn makes every callback run
        // on the main thread.
        this.resourceProvider.get().update(false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess()) {
                        callback.onSuccess();
                    } else {
                        callback.onError(result.getError());
                    }
                }, callback::onError, () -> {
                    logger.debug("Resources updated");
                    callback.onSuccess();
                });
    }
}
