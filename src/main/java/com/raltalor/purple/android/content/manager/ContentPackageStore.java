/*
 * Keeps one package registry per application: a PackageStore over the StorageManager's paths, read
 * and changed only inside blocks synchronized on that store. After initialize() has loaded the
 * packages it binds the download service; the service connection publishes the service's
 * controller into a BehaviorSubject, and start and cancel requests wait on that subject until a
 * controller exists. The store also registers itself as the service's listener, so changeState
 * turns each callback into a package state, compares it with the old one and reports changes to
 * the ContentManagerListeners. Deleting, moving and adding local packages run as deferred
 * Completables or Singles on the subscriber's thread.
 */
package com.raltalor.purple.android.content.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadListener;
import com.raltalor.purple.android.content.PackageChange;
import com.raltalor.purple.android.content.PackageUnpacker;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's {@link ContentManager}. It owns the {@link PackageStore} with the storage paths of the
 * {@link StorageManager}, and binds the {@link AndroidDownloadService} once the store is
 * initialized. The service's callbacks set the package states in the store, and each state change
 * and progress is passed on to the {@link ContentManagerListener}s on the main thread.
 */
public class ContentPackageStore implements ContentManager, DownloadListener {

    private static final Logger LOG = LoggerFactory.getLogger(ContentPackageStore.class);

    /**
     * Replaced whenever getInstance sees another application context; guarded by the class lock
     * that getInstance holds.
     */
    private static ContentPackageStore instance;

    private final Context context;

    private final StorageManager storageManager;

    /**
     * Also the lock for every access to the store, which is used from the main thread, the
     * post-processing thread and the callers' threads.
     */
    private final PackageStore packageStore;

    /**
     * A copy-on-write set: listeners can be added or removed from any thread while changeState
     * iterates, each iteration sees a snapshot, and adding the same listener twice keeps one
     * entry.
     */
    private final Set<ContentManagerListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Holds the latest controller; firstElement on it emits at once when one was published, or
     * waits until the service connection publishes one.
     */
    private final BehaviorSubject<DownloadController> downloadController = BehaviorSubject.create();

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The cast expects the service's own ServiceBinder, so the service must run in this
            // process.
            final DownloadController controller = ((AndroidDownloadService.ServiceBinder) binder).getService();
            // Registering before onNext matters: onNext runs the requests already waiting on the
            // subject, and the downloads they enqueue must already report to this store.
            controller.addListener(ContentPackageStore.this);
            downloadController.onNext(controller);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only logged: the controller published earlier stays in the subject and serviceBound
            // stays true, so later requests still get that controller.
            LOG.warn("Download service disconnected");
        }
    };

    /**
     * Set from the result of bindService under this object's lock; when binding fails it stays
     * false, so a later initialize tries again.
     */
    private boolean serviceBound;

    /**
     * Plain field without the store lock; the getter returns whatever was set last.
     */
    @Nullable
    private PackageUnpacker packageUnpacker;

    /**
     * @return The content package store of the application the context belongs to.
     */
    public static synchronized ContentPackageStore getInstance(final Context context) {
        // The application context outlives activities, so the singleton never keeps one alive; a
        // different application context replaces the instance with a fresh store and an empty
        // listener set.
        final Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new ContentPackageStore(applicationContext);
        }
        return instance;
    }

    private ContentPackageStore(final Context context) {
        this.context = context;
        storageManager = new StorageManager(context);
        // The factory makes one StoragePathPackages per storage path for the store.
        packageStore = new PackageStore(storageManager, new StoragePathPackages.Factory());
    }

    /**
     * Loads the packages of the available storage paths and binds the download service.
     */
    public Completable initialize() {
        // Nothing happens until the Completable is subscribed; the service is bound only when
        // loading completes, so an error from loading leaves it unbound.
        return packageStore.initialize().doOnComplete(this::bindDownloadService);
    }

    private synchronized void bindDownloadService() {
        // Repeated initialize calls bind at most once, as long as a bind has succeeded.
        if (!serviceBound) {
            serviceBound = context.bindService(AndroidDownloadService.createStartIntent(context), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Nullable
    public PackageUnpacker getPackageUnpacker() {
        return packageUnpacker;
    }

    /**
     * Sets the unpacker that post-processes downloaded packages; without one the files are kept
     * as downloaded.
     */
    public void setPackageUnpacker(@Nullable final PackageUnpacker packageUnpacker) {
        this.packageUnpacker = packageUnpacker;
    }

    /**
     * @return The usable space of the storage path, absent while it is not available.
     */
    public Optional<Long> getAvailableSpace(final StoragePath storagePath) {
        // blockingGet blocks the calling thread until the storage manager answers.
        if (!storageManager.isAvailable(storagePath).blockingGet()) {
            return Optional.absent();
        }
        final File storage = storagePath.getStorage();
        // getUsableSpace returns 0 for a path that does not exist, so the folder is created first;
        // the mkdirs result is not needed.
        storage.mkdirs();
        return Optional.of(storage.getUsableSpace());
    }

    /**
     * Records the files of a downloaded package version.
     */
    public void savePackageFiles(final StoragePath storagePath, final ContentPackage contentPackage, final List<File> files) {
        synchronized (packageStore) {
            packageStore.setFilesForContentPackage(storagePath, contentPackage, files);
        }
    }

    @Override
    public void startDownload(@NonNull final StoragePath storagePath, @NonNull final ContentPackage contentPackage) {
        synchronized (packageStore) {
            // The version is recorded at once under the lock, even before any controller exists.
            packageStore.add(storagePath, contentPackage);
        }
        // The enqueue waits in firstElement until the service connection has published a
        // controller and then runs once, on the publishing thread, or right away on this thread if
        // a controller already exists.
        downloadController.firstElement().subscribe(controller -> controller.enqueueDownload(storagePath, contentPackage));
    }

    /**
     * The service runs one download per package id, so the id names the download to cancel.
     */
    @Override
    public void cancelDownload(@NonNull final String packageId, final int version) {
        // The version is not passed on: the service is asked to cancel by package id alone.
        downloadController.firstElement().subscribe(controller -> controller.cancelDownload(packageId));
    }

    @Override
    public void addListener(@NonNull final ContentManagerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull final ContentManagerListener listener) {
        listeners.remove(listener);
    }

    @NonNull
    @Override
    public ContentPackageState getPackageState(@NonNull final String packageId, final int version) {
        synchronized (packageStore) {
            return packageStore.getStateForContentVersion(packageId, version);
        }
    }

    @NonNull
    @Override
    public Set<Integer> getVersions(@NonNull final String packageId) {
        synchronized (packageStore) {
            // Copied under the lock so the caller can iterate it after the lock is released.
            return new HashSet<>(packageStore.getContentPackageVersions(packageId));
        }
    }

    @NonNull
    @Override
    public List<ContentPackage> getPackages(@NonNull final StoragePath storagePath) {
        synchronized (packageStore) {
            return packageStore.getContentPackages(storagePath);
        }
    }

    @Nullable
    @Override
    public File getContentFile(@NonNull final String packageId, final int version) {
        synchronized (packageStore) {
            // When the version lies on several storage paths, the first path the store lists wins,
            // and with none the result is null; e.g. paths [A, B] both holding pkg version 3 give
            // A's folder pkg/3.
            final List<StoragePath> storagePaths = packageStore.findStoragePathsForContentPackage(packageId, version);
            return storagePaths.isEmpty() ? null : storagePaths.get(0).getPackageFolder(packageId, version);
        }
    }

    @NonNull
    @Override
    public Completable deleteVersion(@NonNull final String packageId, final int version, final boolean silent) {
        // Runs on subscription, with the whole loop under the lock so no other thread sees the
        // version half removed.
        return Completable.fromAction(() -> {
            synchronized (packageStore) {
                for (final StoragePath storagePath : packageStore.findStoragePathsForContentPackage(packageId, version)) {
                    final ContentPackage contentPackage = packageStore.getContentPackage(storagePath, packageId, version);
                    // The folder goes first, then the record; silent is handed on to removeVersion
                    // unchanged.
                    deletePackageFolder(storagePath, packageId, version);
                    packageStore.removeVersion(storagePath, contentPackage, silent);
                }
            }
        });
    }

    @NonNull
    @Override
    public Completable deleteAllVersions(@NonNull final String packageId) {
        return Completable.fromAction(() -> {
            synchronized (packageStore) {
                // Each storage path that holds any version of the id is cleared on its own.
                for (final StoragePath storagePath : packageStore.findStoragePathsForContentPackage(packageId)) {
                    ContentPackage contentPackage = null;
                    // Iterates a copy of the version list; after the loop contentPackage is the
                    // package of the last version visited, and it stands for the package when
                    // remove drops its record for this path.
                    for (final Integer version : new ArrayList<>(packageStore.getContentPackageVersions(storagePath, packageId))) {
                        contentPackage = packageStore.getContentPackage(storagePath, packageId, version);
                        deletePackageFolder(storagePath, packageId, version);
                    }
                    packageStore.remove(storagePath, contentPackage);
                }
            }
        });
    }

    @NonNull
    @Override
    public Observable<StorageManager.StorageEvent> storageEvents() {
        return storageManager.getStorageChanges();
    }

    @NonNull
    @Override
    public Completable movePackage(@NonNull final StoragePath source, @NonNull final StoragePath destination, @NonNull final ContentPackage contentPackage) {
        // The copy runs outside the lock, since it can take long; if it throws, nothing is
        // recorded and the source is left as it was.
        return Completable.fromAction(() -> {
            final File folder = destination.getPackageFolder(contentPackage);
            FileUtils.copyDirectory(source.getPackageFolder(contentPackage), folder);
            synchronized (packageStore) {
                packageStore.add(destination, contentPackage);
                // listFiles with recursion returns files only, no directories, so only files are
                // recorded for the destination.
                packageStore.setFilesForContentPackage(destination, contentPackage, new ArrayList<>(FileUtils.listFiles(folder, null, true)));
                // The source folder and record go only after the destination is recorded, all
                // under one lock, so the package is recorded on some path throughout.
                deletePackageFolder(source, contentPackage.getId(), contentPackage.getVersion());
                packageStore.removeVersion(source, contentPackage, false);
            }
        });
    }

    private static void deletePackageFolder(final StoragePath storagePath, final String packageId, final int version) {
        final File packageFolder = storagePath.getPackageFolder(packageId, version);
        // deleteQuietly reports no failure; File.delete on the parent only removes an empty
        // directory, so the package id folder stays while another version such as pkg/4 remains.
        FileUtils.deleteQuietly(packageFolder);
        // the folder of the package id goes with its last version
        packageFolder.getParentFile().delete();
    }

    @NonNull
    @Override
    public Observable<StoragePath> observeStoragePaths() {
        return storageManager.getStoragePaths();
    }

    @NonNull
    @Override
    public Observable<PackageChange> contentPathsEvents() {
        return packageStore.packageChanges();
    }

    @NonNull
    @Override
    public Set<Integer> getVersionsInState(@NonNull final String packageId, @NonNull final ContentPackageState state) {
        // The set is filled under the lock and returned after it, so callers get a snapshot of the
        // states at that moment.
        final Set<Integer> versions = new HashSet<>();
        synchronized (packageStore) {
            for (final Integer version : packageStore.getContentPackageVersions(packageId)) {
                // Each version's state is read separately; a version in any other state is left
                // out.
                if (packageStore.getStateForContentVersion(packageId, version) == state) {
                    versions.add(version);
                }
            }
        }
        return versions;
    }

    @NonNull
    @Override
    public Single<Optional<StoragePath>> findPackageStoragePath(@NonNull final String packageId) {
        // Deferred until subscription; as in getContentFile the first listed storage path wins.
        return Single.fromCallable(() -> {
            synchronized (packageStore) {
                final List<StoragePath> storagePaths = packageStore.findStoragePathsForContentPackage(packageId);
                return storagePaths.isEmpty() ? Optional.<StoragePath>absent() : Optional.of(storagePaths.get(0));
            }
        });
    }

    @NonNull
    @Override
    public Single<Optional<StoragePath>> findStoragePath(@Nullable final String storagePathId) {
        // A null id gives absent without asking the storage manager.
        if (storagePathId == null) {
            return Single.just(Optional.absent());
        }
        // The first path with a matching id ends the stream; if the stream completes without one,
        // first gives absent, and if it never completes the Single does not emit.
        return storageManager.getStoragePaths()
                .filter(storagePath -> storagePathId.equals(storagePath.getId()))
                .map(Optional::of)
                .first(Optional.absent());
    }

    @NonNull
    @Override
    public Single<Boolean> isStorageAvailable(@NonNull final StoragePath storagePath) {
        return storageManager.isAvailable(storagePath);
    }

    @NonNull
    @Override
    public Observable<StoragePath> storagePathStream() {
        // The filter blocks the emitting thread on each availability check, and paths that are not
        // available are dropped.
        return storageManager.getStoragePaths().filter(storagePath -> storageManager.isAvailable(storagePath).blockingGet());
    }

    @NonNull
    @Override
    public Single<StoragePath> getActiveStoragePath() {
        // firstOrError fails with NoSuchElementException when the stream completes before any
        // available path.
        return storagePathStream().firstOrError();
    }

    @NonNull
    @Override
    public Single<StoragePath> getStoragePath(@NonNull final String packageId) {
        // A package already stored stays on its storage path; only a package stored nowhere goes
        // to the first available path.
        return findPackageStoragePath(packageId)
                .flatMap(storagePath -> storagePath.isPresent() ? Single.just(storagePath.get()) : getActiveStoragePath());
    }

    @NonNull
    @Override
    public Scheduler getScheduler() {
        // Callers are given the shared I/O scheduler for the blocking work of this store.
        return Schedulers.io();
    }

    @NonNull
    @Override
    public Single<Boolean> addLocalPackage(@NonNull final StoragePath storagePath, @NonNull final ContentPackage contentPackage, @NonNull final File contentFile) {
        return Single.fromCallable(() -> {
            final File folder = storagePath.getPackageFolder(contentPackage);
            try {
                // A directory's contents go straight into the package folder; a single file is
                // copied into it under its own name, e.g. pack.zip becomes pkg/3/pack.zip below
                // the storage folder.
                if (contentFile.isDirectory()) {
                    FileUtils.copyDirectory(contentFile, folder);
                } else {
                    FileUtils.copyFileToDirectory(contentFile, folder);
                }
            } catch (final IOException e) {
                // A failed copy is only logged and reported as false; nothing is recorded.
                LOG.warn("Could not take over the files of {}", contentPackage, e);
                return false;
            }
            synchronized (packageStore) {
                packageStore.add(storagePath, contentPackage);
                // As in movePackage, only files are listed, found recursively under the package
                // folder.
                packageStore.setFilesForContentPackage(storagePath, contentPackage, new ArrayList<>(FileUtils.listFiles(folder, null, true)));
            }
            // Unlike the service's callbacks, this state change and its listener calls run on the
            // thread that subscribes.
            changeState(contentPackage, ContentPackageState.DOWNLOAD_COMPLETE, contentPackage);
            return true;
        });
    }

    @Override
    public void clear() {
        // Ids are collected under the lock over every storage path, then each package is deleted
        // and awaited on this thread, one at a time.
        final Set<String> packageIds = new HashSet<>();
        synchronized (packageStore) {
            // toList only yields once the storage path stream completes, and blockingGet waits for
            // that.
            for (final StoragePath storagePath : storageManager.getStoragePaths().toList().blockingGet()) {
                for (final ContentPackage contentPackage : packageStore.getContentPackages(storagePath)) {
                    packageIds.add(contentPackage.getId());
                }
            }
        }
        for (final String packageId : packageIds) {
            deleteAllVersions(packageId).blockingAwait();
        }
    }

    /*
     * DOWNLOAD LISTENER METHODS: the service's callbacks, on the main thread
     */

    @Override
    public void onPaused(@NonNull final ContentPackage contentPackage) {
        // waiting in the service's queue
        changeState(contentPackage, ContentPackageState.DOWNLOAD_QUEUED, contentPackage);
    }

    @Override
    public void onStarted(@NonNull final ContentPackage contentPackage) {
        changeState(contentPackage, ContentPackageState.DOWNLOAD_IN_PROGRESS, contentPackage);
    }

    @Override
    public void onDownloadProgress(@NonNull final ContentPackage contentPackage, final int progress,
                                   final long bytesPerSecond, final long remainingSeconds) {
        // Progress changes no state; it is passed straight to the listeners.
        for (final ContentManagerListener listener : listeners) {
            listener.onDownloadProgress(contentPackage, progress, bytesPerSecond, remainingSeconds);
        }
    }

    @Override
    public void onPostProcessingProgress(@NonNull final ContentPackage contentPackage, final int progress,
                                         final long currentTotalBytes, final long totalExpectedBytes) {
        // Every progress report calls changeState, but only the first one changes the state, since
        // equal states return early.
        changeState(contentPackage, ContentPackageState.DOWNLOAD_POST_PROCESSING, contentPackage);
        for (final ContentManagerListener listener : listeners) {
            listener.onPostProcessingProgress(contentPackage, progress, currentTotalBytes, totalExpectedBytes);
        }
    }

    @Override
    public void onCompleted(@NonNull final ContentPackage contentPackage) {
        changeState(contentPackage, ContentPackageState.DOWNLOAD_COMPLETE, contentPackage);
    }

    @Override
    public void onError(@NonNull final ContentPackage contentPackage, @NonNull final Exception e) {
        // The exception becomes the listeners' object argument.
        changeState(contentPackage, ContentPackageState.DOWNLOAD_FAILED, e);
    }

    @Override
    public void onInterrupted(@NonNull final ContentPackage contentPackage, final int percentDownloaded) {
        // The percent is boxed into the object argument; the state is the same one that cancel and
        // remove set.
        changeState(contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, percentDownloaded);
    }

    @Override
    public void onCancelled(@NonNull final ContentPackage contentPackage) {
        // Since onInterrupted, onCancelled and onRemoved all set DOWNLOAD_CANCELLED, a cancel
        // after an interrupt gives no second notification.
        changeState(contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, contentPackage);
    }

    @Override
    public void onRemoved(@NonNull final ContentPackage contentPackage) {
        changeState(contentPackage, ContentPackageState.DOWNLOAD_CANCELLED, contentPackage);
    }

    /**
     * Sets the state of the package version on every storage path holding it, and tells the
     * listeners if it changed.
     *
     * @param object the exception of a failure, the percent downloaded of an interrupted download,
     *               else the package.
     */
    private void changeState(final ContentPackage contentPackage, final ContentPackageState newState, final Object object) {
        final ContentPackageState oldState;
        synchronized (packageStore) {
            // Read, compare and set happen under one lock, so two callbacks cannot both see the
            // same old state.
            oldState = packageStore.getStateForContentVersion(contentPackage.getId(), contentPackage.getVersion());
            if (oldState == newState) {
                return;
            }
            // E.g. QUEUED then onStarted: IN_PROGRESS is stored and reported once with QUEUED as
            // the old state; a second onStarted returns at the comparison.
            packageStore.setStateForContentVersion(contentPackage.getId(), contentPackage.getVersion(), newState);
        }
        LOG.debug("{} {} -> {}", contentPackage.getId(), oldState, newState);
        // Listeners run after the lock is released, so a slow listener does not hold up other
        // threads using the store.
        for (final ContentManagerListener listener : listeners) {
            listener.onContentPackageStateChanged(contentPackage, oldState, newState, object);
        }
    }
}
