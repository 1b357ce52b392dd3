package com.raltalor.purple.android.commons;

import android.os.Handler;
import android.os.Looper;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A convenience class for executing some operation in the background. This class is an implementation of
 * {@link Callable} with some additional methods. It is very similar in function to the AsyncTask class, only that
 * this is not an AsyncTask implementation. To create a new BackgroundTask, simply extend this class and override
 * {@link #call()}. You can optionally override {@link #onPreExecute()}, {@link #onResult(Object)},
 * {@link #onError(Exception)}, {@link #onException(Exception)} and {@link #onFinally()}; they are run on the
 * handler's thread (the main thread by default). To start the task, simply call {@link #execute()}.
 */
public abstract class BackgroundTask<ResultT> implements Callable<ResultT> {

    private static final Logger LOG = LoggerFactory.getLogger(BackgroundTask.class);

    /**
     * A fixed pool of 25 threads; any further tasks wait in the pool's queue until a thread is
     * free.
     * Shared by every task built without its own executor.
     */
    protected static final Executor defaultExecutor = Executors.newFixedThreadPool(25);

    protected Executor executor;
    protected Handler handler;
    protected FutureTask<Void> future;
    protected StackTraceElement[] stackTrace;

    public BackgroundTask() {
        executor = defaultExecutor;
    }

    public BackgroundTask(final Handler handler) {
        this.handler = handler;
        executor = defaultExecutor;
    }

    /**
     * No handler is set here, so TaskRunner falls back to the main looper.
     */
    public BackgroundTask(final Executor executor) {
        this.executor = executor;
    }

    public BackgroundTask(final Handler handler, final Executor executor) {
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * This method creates a future from this BackgroundTask. This future can afterwards either be executed,
     * canceled or queried.
     *
     * @return a {@link FutureTask} wrapping this BackgroundTask.
     */
    public FutureTask<Void> createFuture() {
        // Replaces any earlier future, so cancel() only reaches the most recently created one.
        future = new FutureTask<>(createRunner());
        return future;
    }

    /**
     * Set a custom Executor on this Task.
     *
     * @param executor the Executor to use.
     * @return THIS instance.
     */
    public BackgroundTask<ResultT> setExecutor(final Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Executes this BackgroundTask asynchronously.
     */
    public void execute() {
        // Captures the caller's frames now, while still on the calling thread, so failures can
        // later show where the task was started.
        executeWithStack(Thread.currentThread().getStackTrace());
    }

    /**
     * Executes this BackgroundTask asynchronously with a custom StackTraceElement array.
     */
    protected void executeWithStack(final StackTraceElement[] stackTrace) {
        this.stackTrace = stackTrace;
        executor.execute(createFuture());
    }

    /**
     * Cancels this BackgroundTask's future.
     * <p/>
     * The future only exists after {@link #createFuture()} or {@link #execute()} has been called.
     *
     * @param mayInterruptIfRunning true if the thread executing this task should be interrupted; otherwise, in-progress
     *                              tasks are allowed to complete.
     * @return false if the task could not be cancelled, typically because it has already completed normally;
     * true otherwise.
     * @see #createFuture()
     */
    public boolean cancel(final boolean mayInterruptIfRunning) {
        // The future is only set by createFuture(), which execute() calls.
        if (future == null) {
            throw new UnsupportedOperationException("You cannot cancel this task before calling mFuture()");
        }
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * This will be executed at the beginning of the task, BEFORE {@link #call()} is called. It is executed on
     * the handler's thread.
     *
     * @throws Exception handled like an exception thrown by {@link #call()}.
     */
    protected void onPreExecute() throws Exception {
    }

    /**
     * Executed on the handler's thread after {@link #call()} has successfully returned.
     *
     * @param result returned by {@link #call()}.
     */
    protected void onResult(final ResultT result) throws Exception {
    }

    /**
     * Indicates that the task was interrupted and cannot return a result.
     * This method is called on the handler's thread.
     */
    protected void onError(final Exception e) {
        // By default interruptions are handled exactly like other failures.
        onException(e);
    }

    /**
     * Indicates that the task was broken and an exception was thrown.
     * This method is called on the handler's thread.
     */
    protected void onException(final Exception e) throws RuntimeException {
        logThrowable(e);
    }

    protected void logThrowable(final Throwable e) throws RuntimeException {
        LOG.error("Throwable caught during background processing", e);
    }

    /**
     * This method always gets called on the handler's thread after the task finished, successfully or not.
     * You could use this method for stuff like {@code progressDialog.dismiss()}.
     */
    protected void onFinally() throws RuntimeException {
    }

    protected TaskRunner<ResultT> createRunner() {
        return new TaskRunner<>(this);
    }

    /**
     * Runs the task on the executor's thread and hands each callback to the handler, waiting for
     * each one before going on.
     */
    public static class TaskRunner<ResultT> implements Callable {

        private static final Logger LOG = LoggerFactory.getLogger(TaskRunner.class);

        protected BackgroundTask<ResultT> task;
        protected Handler handler;

        public TaskRunner(final BackgroundTask<ResultT> task) {
            this.task = task;
            // Resolved once, when the runner is created; changing task.handler afterwards has no
            // effect on this run.
            this.handler = task.handler != null
                    ? task.handler
                    : new Handler(Looper.getMainLooper());
        }

        @Override
        public Object call() throws Exception {
            return run();
        }

        public Void run() throws Exception {
            //this will lower the priority of this background thread and will make sure, that it does not interfere
            //with the UI thread
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            // Because every callback is awaited, onPreExecute() has finished before call()
            // starts, and onResult() has finished before onFinally(). If onPreExecute() throws,
            // call() is skipped. If onResult() throws, onException() is called as well.
            try {
                preExecute();
                final ResultT result = doInBackground();
                postResult(result);
            } catch (Exception ex) {
                // runOnHandler rethrows whatever onError()/onException() throw; that is logged
                // here so that onFinally() still gets posted.
                try {
                    postException(ex);
                } catch (Exception e) {
                    LOG.error("Exception in", e);
                }
            } catch (Throwable t) {
                try {
                    postThrowable(t);
                } catch (Exception e) {
                    LOG.error("Exception in", e);
                }
            } finally {
                // Runs on every path. An exception thrown by onFinally() leaves run() and is
                // stored in the FutureTask, where only get() would see it.
                postFinally();
            }

            return null;
        }

        protected void preExecute() throws Exception {
            runOnHandler(new Callable() {
                @Override
                public Object call() throws Exception {
                    task.onPreExecute();
                    return null;
                }
            });
        }

        protected ResultT doInBackground() throws Exception {
            return task.call();
        }

        protected void postResult(final ResultT result) throws Exception {
            runOnHandler(new Callable() {
                @Override
                public Object call() throws Exception {
                    task.onResult(result);
                    return null;
                }
            });
        }

        protected void postException(final Exception exception) throws Exception {
            //only append the stack trace if the custom stack trace is not null.
            if (task.stackTrace != null) {
                // The background frames come first and the frames captured in execute() follow.
                // For example, 6 frames plus 14 give a trace of 20. This changes the exception
                // object itself.
                final ArrayList<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>(
                        Arrays.asList(exception.getStackTrace())
                );
                stackTrace.addAll(new ArrayList<StackTraceElement>(Arrays.asList(task.stackTrace)));
                exception.setStackTrace(stackTrace.toArray(new StackTraceElement[stackTrace.size()]));
            }
            runOnHandler(new Callable() {
                @Override
                public Object call() throws Exception {
                    //interruptions are passed to onError(), everything else to onException()
                    if (exception instanceof InterruptedException
                            || exception instanceof InterruptedIOException) {
                        task.onError(exception);
                    } else {
                        task.onException(exception);
                    }
                    return null;
                }
            });
        }

        protected void postThrowable(final Throwable throwable) throws Exception {
            //only append the stack trace if the custom stack trace is not null.
            if (task.stackTrace != null) {
                final ArrayList<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>(
                        Arrays.asList(throwable.getStackTrace())
                );
                stackTrace.addAll(new ArrayList<StackTraceElement>(Arrays.asList(task.stackTrace)));
                throwable.setStackTrace(stackTrace.toArray(new StackTraceElement[stackTrace.size()]));
            }
            runOnHandler(new Callable() {
                @Override
                public Object call() throws Exception {
                    task.logThrowable(throwable);
                    return null;
                }
            });
        }

        protected void postFinally() throws Exception {
            runOnHandler(new Callable() {
                @Override
                public Object call() throws Exception {
                    task.onFinally();
                    return null;
                }
            });
        }

        /**
         * Do a callback on the handler thread and wait for it to finish.
         *
         * @param callable the callback
         * @throws Exception any exception that might occur. Will also rethrow the exception if one occurs.
         */
        protected void runOnHandler(final Callable callable) throws Exception {
            final CountDownLatch latch = new CountDownLatch(1);
            final Exception[] exceptionHolder = new Exception[1];
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        // Only Exceptions are carried back. An Error thrown by the callback
                        // escapes on the handler thread, but the finally block still releases the
                        // latch.
                        exceptionHolder[0] = e;
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
            Exception e = exceptionHolder[0];
            if (e != null) {
                throw e;
            }
        }
    }
}
