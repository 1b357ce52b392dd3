package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;

import io.reactivex.Completable;

import java.io.File;
import java.util.List;

/**
 * Downloads, deletes and reports the issues of the kiosk on the content layer.
 */
public interface DownloadManager {

    void downloadIssue(IssueInfo issue);

    void startDownload(StoragePath storagePath, IssueInfo issue);

    void cancelDownload(IssueInfo issue);

    Completable deleteIssueContent(IssueInfo issue);

    boolean isIssueDownloaded(IssueInfo issue);

    void addContentManagerListener(ContentManagerListener listener);

    void removeContentManagerListener(ContentManagerListener listener);

    void addIssueStateListener(IssueStateListener listener);

    void removeIssueStateListener(IssueStateListener listener);

    IssueState getIssueState(IssueInfo issue);

    int getLatestVersionOf(IssueInfo issue);

    /**
     * @return The highest stored complete version of the package, -1 if there is none.
     */
    int getLatestVersion(String packageId);

    File getIssueFile(IssueInfo issue);

    File getContentFile(String packageId, int version);

    /**
     * Takes the files of an issue kept in an older layout into the content store.
     */
    void addLocalContent(IssueInfo issue, File contentFile);

    /**
     * Brings the issue states in line with a new catalogue.
     */
    void updateIssueList(Catalog catalog);

    void clearAllContent();

    void removeContentPackage(ContentPackage contentPackage);

    void removeContentPackage(String packageId, int version);

    /**
     * Records a package of content that is not part of the catalogue and downloads it.
     */
    void storeContentPackage(ContentPackage contentPackage);

    List<StoragePath> getStoragePaths();

    StoragePath getStoragePath(String packageId);

    StoragePath getDefaultStoragePath();

    boolean isStorageAvailable(StoragePath storagePath);

    StoragePath getActiveStoragePath();

    /**
     * Called before a kiosk app syncs its catalogue. The issue states are brought in line after
     * the sync, by {@link #updateIssueList(Catalog)}, so there is nothing to do by default.
     */
    default void prepareForSync() {
    }

    /**
     * A status report about an issue, with a reason code, from the reader. Nothing is kept of it
     * by default.
     */
    default void reportIssueStatus(String issueId, int reasonCode) {
    }
}
