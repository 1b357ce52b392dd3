/*
 * Closed set of logout outcomes: one shared Success instance, or a Failure that carries a message.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * The outcome of a logout from the entitlement service.
 */
public abstract class LogoutResult {

    /**
     * Private, so only the two nested classes can extend it.
     */
    private LogoutResult() {
    }

    public static final class Success extends LogoutResult {

        /**
         * The only instance, since the constructor is private; compare Success results by
         * reference or by type.
         */
        public static final Success INSTANCE = new Success();

        private Success() {
        }

        @Override
        public String toString() {
            return "Success";
        }
    }

    public static final class Failure extends LogoutResult {

        private final String message;

        public Failure(final String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Failure(" + message + ")";
        }
    }
}
