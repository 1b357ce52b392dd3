package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A change of the packages stored on a storage path, as the package store reports it.
 */
public abstract class PackageChange {

    @NonNull
    private final StoragePath storagePath;

    @NonNull
    private final List<ContentPackage> contentPackages;

    PackageChange(@NonNull final StoragePath storagePath, @NonNull final List<ContentPackage> contentPackages) {
        this.storagePath = storagePath;
        this.contentPackages = contentPackages;
    }

    @NonNull
    public StoragePath getStoragePath() {
        return storagePath;
    }

    @NonNull
    public List<ContentPackage> getContentPackages() {
        return contentPackages;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{storagePath=" + storagePath + ", contentPackages=" + contentPackages + '}';
    }

    /**
     * Packages were added to the storage path, or the storage path became available with them.
     */
    public static final class PackageChangeAdded extends PackageChange {
        public PackageChangeAdded(@NonNull final StoragePath storagePath, @NonNull final List<ContentPackage> contentPackages) {
            super(storagePath, contentPackages);
        }
    }

    /**
     * Packages were removed from the storage path, or are gone with it.
     */
    public static final class PackageChangeRemoved extends PackageChange {
        public PackageChangeRemoved(@NonNull final StoragePath storagePath, @NonNull final List<ContentPackage> contentPackages) {
            super(storagePath, contentPackages);
        }
    }
}
