package com.raltalor.purple.android.app.errors;

/**
 * Reports failures of the app's configuration, such as a resource file that cannot be read.
 */
public interface ErrorReporter {

    void reportError(FailureEvent event);

    /**
     * A failure and the thing that failed.
     */
    class FailureEvent {

        private final String source;
        private final Throwable error;

        public FailureEvent(final String source, final Throwable error) {
            this.source = source;
            this.error = error;
        }

        public String getSource() {
            return source;
        }

        public Throwable getError() {
            return error;
        }

        @Override
        public String toString() {
            return source + ": " + error;
        }
    }
}
