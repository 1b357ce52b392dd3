package com.raltalor.purple.android.app.purple.initialization;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initialization tasks run one after the other; the group fails with the first task that fails.
 * A task's later reports (a task may report each time its source emits) are ignored.
 */
public class InitializationGroup {

    private static final Logger logger = LoggerFactory.getLogger(InitializationGroup.class);

    private final String name;
    private final List<InitializationTask> tasks = new ArrayList<>();

    public InitializationGroup(final String name) {
        this.name = name;
    }

    public void add(final InitializationTask task) {
        tasks.add(task);
    }

    public String getName() {
        return name;
    }

    /**
     * @return Runs the tasks when subscribed.
     */
    Completable run() {
        final List<Completable> steps = new ArrayList<>();
        for (final InitializationTask task : tasks) {
            steps.add(Completable.create(emitter -> task.execute(new InitializationTask.InitializationCallback() {
                @Override
                public void onSuccess() {
                    if (!emitter.isDisposed()) {
                        logger.debug("Initialization task {} of group {} succeeded", task, name);
                        emitter.onComplete();
                    }
                }

                @Override
                public void onError(final Throwable error) {
                    if (!emitter.isDisposed()) {
                        logger.warn("Initialization task {} of group {} failed: {}", task, name, error.getMessage());
                    }
                    emitter.tryOnError(error);
                }
            })));
        }
        return Completable.concat(steps);
    }

    @Override
    public String toString() {
        return name;
    }
}
