package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;

import java.io.File;

/**
 * A place on the device where content packages are stored. Each package version has its own
 * folder below the storage folder: {@code <storage>/<package id>/<version>}.
 */
public class StoragePath {

    @NonNull
    private final String id;

    @NonNull
    private final File storage;

    public StoragePath(@NonNull final String id, @NonNull final File storage) {
        this.id = id;
        this.storage = storage;
    }

    /**
     * @return The id under which this storage path is saved, e.g. as the default storage setting.
     */
    @NonNull
    public String getId() {
        return id;
    }

    /**
     * @return The folder holding the packages of this storage path.
     */
    @NonNull
    public File getStorage() {
        return storage;
    }

    @NonNull
    public String getPath() {
        return storage.getAbsolutePath();
    }

    @NonNull
    public File getPackageFolder(@NonNull final ContentPackage contentPackage) {
        return getPackageFolder(contentPackage.getId(), contentPackage.getVersion());
    }

    @NonNull
    public File getPackageFolder(@NonNull final String packageId, final int version) {
        return new File(new File(storage, packageId), String.valueOf(version));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final StoragePath that = (StoragePath) o;
        return id.equals(that.id) && storage.equals(that.storage);
    }

    @Override
    public int hashCode() {
        return 31 * id.hashCode() + storage.hashCode();
    }

    @Override
    public String toString() {
        return "StoragePath{id='" + id + "', storage=" + storage + '}';
    }
}
