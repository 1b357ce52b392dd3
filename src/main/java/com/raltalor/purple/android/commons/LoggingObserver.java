package com.raltalor.purple.android.commons;

import io.reactivex.observers.DisposableObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link DisposableObserver} that does nothing except logging any unhandled errors.
 * <p/>
 * This implementation is useful in cases where unhandled errors are of no concern.
 */
public abstract class LoggingObserver<T> extends DisposableObserver<T> {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingObserver.class);

    /**
     * Items are dropped by default; subclasses override this to consume them.
     */
    @Override
    public void onNext(final T t) {
    }

    @Override
    public void onError(final Throwable t) {
        // t fills the placeholder and is also the trailing throwable, so SLF4J logs its
        // description together with its stack trace.
        LOG.error("Unhandled error: {}", t, t);
    }

    @Override
    public void onComplete() {
    }
}
