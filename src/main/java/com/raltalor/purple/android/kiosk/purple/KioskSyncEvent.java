/*
 * Describes one step of a kiosk sync as an immutable value. The private constructor means each
 * event comes from one of the four factories, and each factory fills only the fields its state
 * uses: the catalogue for KIOSK_AVAILABLE, the error type and exception for ERROR, and none for
 * STARTED or FINISHED.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager.ErrorType;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;

/**
 * A step of a kiosk sync: started, the new catalogue available, finished, or failed.
 */
public final class KioskSyncEvent {

    public enum SyncState {
        STARTED,
        KIOSK_AVAILABLE,
        FINISHED,
        ERROR
    }

    private final SyncState state;
    /**
     * Set only by kioskAvailable(); null for every other state.
     */
    private final Catalog kiosk;
    /**
     * errorType and exception are set only by error(), and even there they are null if the caller
     * passes null.
     */
    private final ErrorType errorType;
    private final Exception exception;

    private KioskSyncEvent(final SyncState state, final Catalog kiosk, final ErrorType errorType, final Exception exception) {
        this.state = state;
        this.kiosk = kiosk;
        this.errorType = errorType;
        this.exception = exception;
    }

    public static KioskSyncEvent started() {
        return new KioskSyncEvent(SyncState.STARTED, null, null, null);
    }

    public static KioskSyncEvent kioskAvailable(final Catalog kiosk) {
        return new KioskSyncEvent(SyncState.KIOSK_AVAILABLE, kiosk, null, null);
    }

    public static KioskSyncEvent finished() {
        return new KioskSyncEvent(SyncState.FINISHED, null, null, null);
    }

    public static KioskSyncEvent error(final ErrorType errorType, final Exception exception) {
        return new KioskSyncEvent(SyncState.ERROR, null, errorType, exception);
    }

    public SyncState getState() {
        return state;
    }

    public Catalog getKiosk() {
        return kiosk;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        // An error event prints as ERROR followed by its error type; other states, or an error
        // with a null type, print the state name alone.
        return state + (errorType != null ? " " + errorType : "");
    }
}
