package com.raltalor.purple.android.app.purple.initialization;

/**
 * A step of the app's initialization; it reports its success or failure to the callback it is
 * given, once.
 */
public abstract class InitializationTask {

    protected abstract void execute(InitializationCallback callback);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Told of the outcome of a task.
     */
    public interface InitializationCallback {

        void onSuccess();

        void onError(Throwable error);
    }
}
