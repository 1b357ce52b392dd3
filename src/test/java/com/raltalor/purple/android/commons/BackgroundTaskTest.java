/*
 * Exercises the BackgroundTask and CallbackTask lifecycles. call() runs off the main thread, and
 * the hooks onPreExecute, onResult, onError, onException and onFinally are recorded in a list.
 * awaitFinally runs the paused main looper in short steps until "finally" is recorded or ten
 * seconds pass, because the hooks run only when that looper is idled. The tests cover the order
 * and thread of the hooks, failures handed to a TaskCallback with the caller's stack, interrupted
 * I/O routed to onError, cancel before execute being refused, and a cancelled CallbackTask
 * reporting nothing.
 */
package com.raltalor.purple.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    /** Runs the main looper until the task has called onFinally. */
    private static void awaitFinally(final List<String> events) throws InterruptedException {
        // Ten-second limit. idle runs the hooks posted so far, and the short sleep gives the
        // worker time to post more.
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains("finally") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Fails if the limit passed without onFinally.
        assertTrue("task did not finish", events.contains("finally"));
    }

    @Test
    public void resultIsDeliveredOnTheMainThreadAfterTheWorkRanInTheBackground() throws Exception {
        final List<String> events = new ArrayList<>();
        final AtomicReference<Thread> worker = new AtomicReference<>();
        final AtomicReference<Thread> resultThread = new AtomicReference<>();
        new BackgroundTask<String>() {
            @Override
            protected void onPreExecute() {
                events.add("pre");
            }

            @Override
            public String call() {
                worker.set(Thread.currentThread());
                return "done";
            }

            @Override
            protected void onResult(final String result) {
                resultThread.set(Thread.currentThread());
                events.add("result:" + result);
            }

            @Override
            protected void onFinally() {
                events.add("finally");
            }
        }.execute();

        awaitFinally(events);
        // Exact order on success: pre, then result, then finally, with no other hook in between.
        assertEquals(List.of("pre", "result:done", "finally"), events);
        // onResult ran on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
        // call() ran on some thread other than the main one.
        assertTrue(worker.get() != Looper.getMainLooper().getThread());
    }

    @Test
    public void failuresReachTheCallbackWithTheCallersStack() throws Exception {
        final List<String> events = new ArrayList<>();
        final AtomicReference<Exception> received = new AtomicReference<>();
        CallbackTask<String> task = new CallbackTask<String>(new TaskCallback<String>() {
            @Override
            public void onResult(final String result) {
                events.add("result");
            }

            @Override
            public void onException(final Exception e) {
                received.set(e);
            }
        }) {
            @Override
            public String call() throws Exception {
                throw new IllegalStateException("broken");
            }

            @Override
            protected void onFinally() {
                events.add("finally");
            }
        };
        // setExecutor returns the task, so execute chains on it. The work runs on this
        // single-thread executor.
        task.setExecutor(Executors.newSingleThreadExecutor()).execute();

        awaitFinally(events);
        assertEquals("broken", received.get().getMessage());
        // call() threw on the executor's thread, yet the delivered exception's trace must include
        // this test method, so the caller's frames are attached to it.
        boolean hasCaller = false;
        for (StackTraceElement element : received.get().getStackTrace()) {
            hasCaller |= element.getMethodName().equals("failuresReachTheCallbackWithTheCallersStack");
        }
        assertTrue(hasCaller);
        // The callback's onResult never ran. Only onFinally is recorded.
        assertEquals(List.of("finally"), events);
    }

    @Test
    public void interruptionsGoToOnError() throws Exception {
        final List<String> events = new ArrayList<>();
        new BackgroundTask<Void>() {
            @Override
            public Void call() throws Exception {
                // InterruptedIOException counts as an interruption.
                throw new java.io.InterruptedIOException("stopped");
            }

            @Override
            protected void onError(final Exception e) {
                events.add("error:" + e.getMessage());
            }

            @Override
            protected void onException(final Exception e) {
                events.add("exception");
            }

            @Override
            protected void onFinally() {
                events.add("finally");
            }
        }.execute();

        awaitFinally(events);
        // onError receives it and onException does not. onFinally still runs afterwards.
        assertEquals(List.of("error:stopped", "finally"), events);
    }

    @Test
    public void cancelBeforeExecuteIsRefused() {
        BackgroundTask<Void> task = new BackgroundTask<Void>() {
            @Override
            public Void call() throws IOException {
                return null;
            }
        };
        // cancel(true) on a task that was never executed throws instead of doing nothing.
        assertThrows(UnsupportedOperationException.class, () -> task.cancel(true));
    }

    @Test
    public void cancelledCallbackTaskReportsToNobody() throws Exception {
        final AtomicReference<String> received = new AtomicReference<>();
        // Keeps call() blocked until cancel has been issued, so cancellation happens while the
        // work runs.
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        CallbackTask<String> task = new CallbackTask<String>(new TaskCallback<String>() {
            @Override
            public void onResult(final String result) {
                received.set(result);
            }

            @Override
            public void onException(final Exception e) {
                received.set("exception");
            }
        }) {
            @Override
            public String call() throws Exception {
                release.await();
                return "late";
            }
        };
        task.execute();
        task.cancel();
        release.countDown();
        // Gives the worker time to return "late". Idling the looper then runs any result that was
        // posted.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the result nor an exception reached the callback.
        assertNull(received.get());
    }
}
