package com.raltalor.purple.android.commons;

/**
 * Receives the outcome of a {@link CallbackTask}, on the task's handler thread.
 */
public interface TaskCallback<R> {

    void onResult(R result);

    void onException(Exception e);
}
