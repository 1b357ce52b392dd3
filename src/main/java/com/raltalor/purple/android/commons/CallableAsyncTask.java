package com.raltalor.purple.android.commons;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used when doing some work in the background and updating the UI upon success or a failure.
 */
public abstract class CallableAsyncTask<Result>
        extends AsyncTask<Void, Void, Result>
        implements Callable<Result> {

    private static final Logger LOG = LoggerFactory.getLogger(CallableAsyncTask.class);

    private Exception exception;

    @Override
    protected final Result doInBackground(final Void... params) {
        try {
            // On failure null is returned, and onPostExecute() uses the stored exception to decide
            // what to do.
            return call();
        } catch (InterruptedException e) {
            exception = e;
            // Runs on the background thread. onPostExecute() then logs the same exception a second
            // time through logError().
            onException(e);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Result result) {
        try {
            if (exception == null) {
                onResult(result);
            } else {
                logError(exception);
            }
        } finally {
            // AsyncTask calls onCancelled() instead of onPostExecute() for a cancelled task, so
            // onFinally() does not run in that case.
            onFinally();
        }
    }

    /**
     * Executed on the main thread after {@link #call()} has successfully returned.
     *
     * @param result returned by {@link #call()}.
     */
    protected void onResult(final Result result) {
    }

    /**
     * Indicates that the task was interrupted. This method is called on the background thread.
     */
    protected void onException(final Exception e) {
        logError(e);
    }

    protected void logError(final Exception e) throws RuntimeException {
        LOG.error(e.getMessage(), e);
    }

    /**
     * This method always gets called on the main thread after the task finished, successfully or not.
     * You could use this method for stuff like {@code progressDialog.dismiss()}.
     */
    protected void onFinally() throws RuntimeException {
    }

}
