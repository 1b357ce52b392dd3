package com.raltalor.purple.android.commons;

import io.reactivex.observers.DisposableSingleObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link DisposableSingleObserver} that does nothing except logging any unhandled errors.
 * <p/>
 * This implementation is useful in cases where unhandled errors are of no concern.
 */
public abstract class LoggingSingleObserver<T> extends DisposableSingleObserver<T> {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingSingleObserver.class);

    /**
     * Results are ignored by default; subclasses override this when they need the value.
     */
    @Override
    public void onSuccess(final T t) {
    }

    @Override
    public void onError(final Throwable t) {
        // t fills the placeholder and is also the trailing throwable, so SLF4J logs both its text
        // and its stack trace.
        LOG.error("Unhandled error: {}", t, t);
    }
}
