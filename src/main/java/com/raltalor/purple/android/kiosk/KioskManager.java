package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import io.reactivex.Observable;

/**
 * Keeps the kiosk's catalogue: loads it, syncs it with the kiosk service and tells the listeners.
 */
public interface KioskManager {

    enum ErrorType {
        OTHER,
        NO_CONNECTION
    }

    /**
     * Told of the kiosk's syncs and catalogues, on the main thread.
     */
    interface KioskListener {

        void onKioskSyncStarted();

        void onKioskSyncFinished();

        void onKioskChanged(Catalog catalog);

        /** The catalogue shown is no longer the one to show, e.g. after a category was chosen. */
        void onKioskInvalidated();

        /**
         * @param catalog the catalogue still shown, or null
         */
        void onKioskSyncError(ErrorType errorType, Exception error, Catalog catalog);

        void onCategorySelectionNeeded();
    }

    void triggerKioskSync();

    /**
     * @return The current catalogue, once there is one.
     */
    Observable<Catalog> getKiosk();

    Observable<Issue> getIssue(String issueId);

    Observable<IssueInfo> getIssueInfo(String issueId);

    void addKioskListener(KioskListener listener);

    void removeKioskListener(KioskListener listener);

    void reportIssueStatus(String issueId, int reasonCode);
}
