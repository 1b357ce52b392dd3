package com.raltalor.purple.storytellingengine.android;

import java.util.ArrayList;
import java.util.List;

/**
 * What the engine reports about a content (a missing font...), kept for the content's reader.
 */
public class StorytellingLog {

    private final List<LogMessage> messages = new ArrayList<>();

    public synchronized void log(final LogMessage message) {
        messages.add(message);
    }

    public synchronized List<LogMessage> getMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * One report: its tag, level and text.
     */
    public static final class LogMessage {

        public enum LogLevel {
            INFO, WARN, ERROR
        }

        private final String tag;
        private LogLevel level = LogLevel.INFO;
        private String message;

        private LogMessage(final String tag) {
            this.tag = tag;
        }

        /**
         * @return A new message of the tag, to be completed and built.
         */
        public static LogMessage of(final String tag) {
            return new LogMessage(tag);
        }

        public LogMessage level(final LogLevel level) {
            this.level = level;
            return this;
        }

        public LogMessage message(final String message) {
            this.message = message;
            return this;
        }

        public LogMessage build() {
            return this;
        }

        @Override
        public String toString() {
            return level + " " + tag + ": " + message;
        }
    }
}
