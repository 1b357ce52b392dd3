package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.DownloadListener;
import com.raltalor.purple.android.content.StoragePath;

/**
 * Clients reach the service through ServiceBinder.getService(). Packages are identified by their
 * ContentPackage id.
 */
public interface DownloadController {
    void enqueueDownload(StoragePath storagePath, ContentPackage contentPackage);

    void addListener(DownloadListener listener);

    void cancelDownload(String packageId);

    void stopAllDownloads();

    void removeListener(DownloadListener listener);
}
