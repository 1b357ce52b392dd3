package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * This interface can be used to add custom unpackers for downloaded {@link com.raltalor.purple.android.content.ContentPackage} archives.
 */
public interface PackageUnpacker {

    /**
     * Unpacks a downloaded {@link ContentPackage}.
     *
     * @param contentPackage The downloaded {@link ContentPackage}.
     * @param baseFolder     The base folder of all the stored {@link ContentPackage} instances where the file should be unpacked to.
     * @param downloadListener        The listener to be informed about unpack progress changes.
     * @throws PackageLoadException Thrown if the content package could not be unpacked.
     */
    void unpack(@NonNull final ContentPackage contentPackage, @NonNull final File baseFolder, @NonNull final DownloadListener downloadListener) throws PackageLoadException;
}
