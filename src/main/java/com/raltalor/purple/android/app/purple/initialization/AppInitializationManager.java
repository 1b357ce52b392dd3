package com.raltalor.purple.android.app.purple.initialization;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the app's initialization groups in the order they were added. A group that failed is run
 * again, with the groups after it, by the next {@link #initialize()}; groups that succeeded are not.
 */
public class AppInitializationManager {

    private static final Logger logger = LoggerFactory.getLogger(AppInitializationManager.class);

    private final List<InitializationGroup> groups = new ArrayList<>();
    private final List<InitializationGroup> completed = new ArrayList<>();

    private CompletableSubject result = CompletableSubject.create();
    private boolean running;

    public synchronized void addGroup(final InitializationGroup group) {
        groups.add(group);
    }

    /**
     * Runs the groups not yet done and waits for them; call it off the main thread, where the
     * tasks report.
     *
     * @throws RuntimeException with the failure of a group.
     */
    public void initialize() {
        final List<InitializationGroup> pending;
        final CompletableSubject run;
        synchronized (this) {
            if (running || result.hasComplete()) {
                return;
            }
            if (result.hasThrowable()) {
                result = CompletableSubject.create();
            }
            running = true;
            run = result;
            pending = new ArrayList<>(groups);
            pending.removeAll(completed);
        }
        final List<Completable> steps = new ArrayList<>();
        for (final InitializationGroup group : pending) {
            steps.add(group.run().doOnComplete(() -> {
                logger.debug("Initialization group {} finished", group);
                synchronized (AppInitializationManager.this) {
                    completed.add(group);
                }
            }));
        }
        final Throwable error = Completable.concat(steps).blockingGet();
        finish(run, error);
        if (error != null) {
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }
    }

    private void finish(final CompletableSubject run, final Throwable error) {
        synchronized (this) {
            running = false;
        }
        if (error == null) {
            run.onComplete();
        } else {
            run.onError(error);
        }
    }

    /**
     * @return Completes once the app is initialized, or fails with the failure of the current run.
     */
    public Completable awaitInitialization() {
        return Completable.defer(() -> {
            synchronized (AppInitializationManager.this) {
                return result;
            }
        });
    }
}
