/*
 * A background task that forwards its result or exception to an optional TaskCallback after the
 * base class has handled it. cancel drops the callback before cancelling the task, so a result or
 * exception that arrives late is not delivered.
 */
package com.raltalor.purple.android.commons;

public abstract class CallbackTask<ResultT> extends BackgroundTask<ResultT> {
	
	protected TaskCallback<ResultT> callback;
	
	public CallbackTask(final TaskCallback<ResultT> callback) {
		super();
		this.callback = callback;
	}
	
	@Override
	protected void onResult(final ResultT result) throws Exception {
		super.onResult(result);
		if (callback != null) {
			callback.onResult(result);
		}
	}
	
    @Override
    protected void onException(final Exception e) throws RuntimeException {
        super.onException(e);
        if (callback != null) {
            callback.onException(e);
        }
    }

	/**
	 * The callback is cleared first, so even a task that finishes anyway skips the callback in
	 * onResult and onException.
	 */
	public void cancel() {
		callback = null;
		cancel(true);
	}
}
