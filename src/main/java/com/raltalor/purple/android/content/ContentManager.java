package com.raltalor.purple.android.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;

import java.io.File;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

/**
 * The app-wide manager of content packages: downloads them to a storage path, keeps their states
 * and files, and deletes them again.
 */
public interface ContentManager {

    /**
     * Records the package on the storage path and enqueues its download.
     */
    void startDownload(@NonNull StoragePath storagePath, @NonNull ContentPackage contentPackage);

    /**
     * Cancels the queued or running download of the package.
     */
    void cancelDownload(@NonNull String packageId, int version);

    void addListener(@NonNull ContentManagerListener listener);

    void removeListener(@NonNull ContentManagerListener listener);

    /**
     * @return The state of the package version, UNAVAILABLE if no storage path holds it.
     */
    @NonNull
    ContentPackageState getPackageState(@NonNull String packageId, int version);

    /**
     * @return A copy of the versions of the package on all storage paths.
     */
    @NonNull
    Set<Integer> getVersions(@NonNull String packageId);

    @NonNull
    List<ContentPackage> getPackages(@NonNull StoragePath storagePath);

    /**
     * @return The folder of the package version, or null if no storage path holds it.
     */
    @Nullable
    File getContentFile(@NonNull String packageId, int version);

    /**
     * Deletes the files and the record of one version of the package.
     *
     * @param silent true to leave the removal off the package change stream.
     */
    @NonNull
    Completable deleteVersion(@NonNull String packageId, int version, boolean silent);

    /**
     * Deletes the files and the record of every version of the package.
     */
    @NonNull
    Completable deleteAllVersions(@NonNull String packageId);

    @NonNull
    Observable<StoragePath> observeStoragePaths();

    /**
     * @return The stream of storages added and removed.
     */
    @NonNull
    Observable<StorageManager.StorageEvent> storageEvents();

    /**
     * Moves the files and the record of the package version from one storage path to another.
     */
    @NonNull
    Completable movePackage(@NonNull StoragePath source, @NonNull StoragePath destination, @NonNull ContentPackage contentPackage);

    /**
     * @return The stream of packages added to or removed from storage paths.
     */
    @NonNull
    Observable<PackageChange> contentPathsEvents();

    /**
     * @return The versions of the package in the state, on all storage paths.
     */
    @NonNull
    Set<Integer> getVersionsInState(@NonNull String packageId, @NonNull ContentPackageState state);

    /**
     * @return The storage path holding a version of the package, absent if none does.
     */
    @NonNull
    Single<Optional<StoragePath>> findPackageStoragePath(@NonNull String packageId);

    /**
     * @return The storage path with the id, absent for an unknown or null id.
     */
    @NonNull
    Single<Optional<StoragePath>> findStoragePath(@Nullable String storagePathId);

    @NonNull
    Single<Boolean> isStorageAvailable(@NonNull StoragePath storagePath);

    /**
     * @return The storage paths that are available now.
     */
    @NonNull
    Observable<StoragePath> storagePathStream();

    /**
     * @return The first available storage path.
     */
    @NonNull
    Single<StoragePath> getActiveStoragePath();

    /**
     * @return The storage path holding a version of the package, else the first available one.
     */
    @NonNull
    Single<StoragePath> getStoragePath(@NonNull String packageId);

    /**
     * @return The scheduler that storage look-ups run on.
     */
    @NonNull
    Scheduler getScheduler();

    /**
     * Records a package version whose files are already on the device, in the folder or file
     * given, as complete: the files are moved into the package folder.
     *
     * @return true if the package was recorded.
     */
    @NonNull
    Single<Boolean> addLocalPackage(@NonNull StoragePath storagePath, @NonNull ContentPackage contentPackage, @NonNull File contentFile);

    /**
     * Deletes every package on every storage path.
     */
    void clear();
}
