package com.raltalor.purple.android.app.purple.options;

import com.raltalor.purple.android.app.options.DeveloperOptions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The developer options of test builds: configuration errors are logged and kept, so that a tester
 * can be shown what the published configuration gets wrong.
 */
public class TestDeveloperOptions implements DeveloperOptions {

    private static final Logger logger = LoggerFactory.getLogger(TestDeveloperOptions.class);

    private final List<FailureEvent> failures = new ArrayList<>();

    @Override
    public synchronized void reportError(final FailureEvent event) {
        logger.error("Configuration error in {}", event.getSource(), event.getError());
        failures.add(event);
    }

    public synchronized List<FailureEvent> getFailures() {
        return new ArrayList<>(failures);
    }
}
