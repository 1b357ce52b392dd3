/*
 * RxJava error consumer that casts the value it receives to Throwable and forwards it to the
 * initialization callback's onError. Because it implements the raw Consumer type, any value that
 * is not a Throwable fails at that cast.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import io.reactivex.functions.Consumer;

final class PresenterInitErrorConsumer implements Consumer {

    private final InitializationTask.InitializationCallback callback;

    private PresenterInitErrorConsumer(final InitializationTask.InitializationCallback callback) {
        this.callback = callback;
    }

    static Consumer of(final InitializationTask.InitializationCallback callback) {
        return new PresenterInitErrorConsumer(callback);
    }

    @Override
    public void accept(final Object throwable) {
        this.callback.onError((Throwable) throwable);
    }

}
