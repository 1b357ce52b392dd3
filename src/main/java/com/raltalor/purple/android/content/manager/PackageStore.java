package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.app.AppLogger;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.InitializationState;
import com.raltalor.purple.android.content.PackageChange;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StorageManager.StorageEvent;
import com.raltalor.purple.android.content.StoragePath;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import mu.KLogger;
import mu.KLogging;

public final class PackageStore {
    public static final Companion companion;
    private final StorageManager storageManager;

    private BehaviorSubject<InitializationState> initState;
    private final StoragePathPackages.Factory storagePathPackagesFactory;
    private final PublishSubject<PackageChange> packageChanges;
    private final Map<StoragePath, StoragePathPackages> storagePathPackages;

    public PackageStore(final StorageManager storageManager, final StoragePathPackages.Factory storagePathPackagesFactory) {
        this.storageManager = storageManager;
        this.storagePathPackagesFactory = storagePathPackagesFactory;
        this.storagePathPackages = new LinkedHashMap<StoragePath, StoragePathPackages>();
        this.packageChanges = PublishSubject.create();
        this.initState = BehaviorSubject.createDefault(InitializationState.UNINITIALIZED);
    }

    static {
        companion = new Companion();
    }

    public final Completable initialize() {
        return Completable.defer(new Callable<Completable>() {
            @Override
            public Completable call() {
                return doInitialize();
            }

            public final Completable doInitialize() {
                final Completable completable;
                if (PackageStore.this.initState.getValue() == InitializationState.UNINITIALIZED) {
                    PackageStore.this.initState.onNext(InitializationState.INITIALIZING);
                    completable = PackageStore.this.initStoragePaths()
                            .andThen(PackageStore.this.listenForStorageChanges())
                            .doOnComplete(new Action() {
                                @Override
                                public void run() {
                                    PackageStore.this.initState.onNext(InitializationState.INITIALIZED);
                                }
                            })
                            .doOnError(new Consumer<Throwable>() {
                                // a failed initialization is started again by the next initialize call
                                @Override
                                public void accept(final Throwable t) {
                                    PackageStore.this.initState.onNext(InitializationState.UNINITIALIZED);
                                }
                            });
                } else {
                    completable = PackageStore.this.waitForInit();
                }
                return completable;
            }
        });
    }

    public final void add(final StoragePath storagePath, final ContentPackage contentPackage) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return;
        }
        final String id = contentPackage.getId();
        if (!storagePathPackages.contains(id, contentPackage.getVersion())) {
            storagePathPackages.add(contentPackage);
            this.saveStoragePathPackages(storagePathPackages);
            this.packageChanges.onNext(new PackageChange.PackageChangeAdded(storagePath, CollectionsKt.listOf(contentPackage)));
        }
    }

    public final void remove(final StoragePath storagePath, final ContentPackage contentPackage) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return;
        }
        final String id = contentPackage.getId();
        if (storagePathPackages.remove(id)) {
            this.saveStoragePathPackages(storagePathPackages);
            this.packageChanges.onNext(new PackageChange.PackageChangeRemoved(storagePath, CollectionsKt.listOf(contentPackage)));
        }
    }

    public final void removeVersion(final String contentPackageId, final int version) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final Collection<StoragePathPackages> matching = new ArrayList<StoragePathPackages>();
        for (final StoragePathPackages candidate : this.storagePathPackages.values()) {
            if (candidate.contains(contentPackageId)) {
                matching.add(candidate);
            }
        }
        final Iterator<StoragePathPackages> iterator = matching.iterator();
        while (iterator.hasNext()) {
            final StoragePathPackages storagePathPackages = iterator.next();
            final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(contentPackageId);
            if (versionedContentPackage == null) {
                continue;
            }
            versionedContentPackage.removeVersion(version);
            if (versionedContentPackage.getVersions().isEmpty()) {
                storagePathPackages.remove(contentPackageId);
            }
            this.saveStoragePathPackages(storagePathPackages);
        }
    }

    public final void removeVersion(final StoragePath storagePath, final ContentPackage contentPackage, final boolean silent) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return;
        }
        final String id = contentPackage.getId();
        final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(id);
        if (versionedContentPackage == null) {
            return;
        }
        versionedContentPackage.removeVersion(contentPackage.getVersion());
        if (versionedContentPackage.getVersions().isEmpty()) {
            storagePathPackages.remove(id);
        }
        this.saveStoragePathPackages(storagePathPackages);
        if (!silent) {
            this.packageChanges.onNext(new PackageChange.PackageChangeRemoved(storagePath, CollectionsKt.listOf(contentPackage)));
        }
    }

    public final void setStateForContentVersion(final String contentId, final int version, final ContentPackageState state) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final Collection<StoragePathPackages> matching = new ArrayList<StoragePathPackages>();
        for (final StoragePathPackages candidate : this.storagePathPackages.values()) {
            if (candidate.contains(contentId)) {
                matching.add(candidate);
            }
        }
        final Iterator<StoragePathPackages> iterator = matching.iterator();
        while (iterator.hasNext()) {
            final StoragePathPackages storagePathPackages = iterator.next();
            final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(contentId);
            if (versionedContentPackage == null) {
                continue;
            }
            if (!versionedContentPackage.getVersions().contains(version)) {
                continue;
            }
            versionedContentPackage.setState(version, state);
            this.saveStoragePathPackages(storagePathPackages);
        }
    }

    public final void setStateForContentVersion(final StoragePath storagePath, final ContentPackage contentPackage, final ContentPackageState state) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return;
        }
        final String id = contentPackage.getId();
        final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(id);
        if (versionedContentPackage == null) {
            return;
        }
        versionedContentPackage.setState(contentPackage.getVersion(), state);
        this.saveStoragePathPackages(storagePathPackages);
    }

    public final ContentPackageState getStateForContentVersion(final String contentId, final int version) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final Iterator<StoragePathPackages> iterator = this.storagePathPackages.values().iterator();
        StoragePathPackages pathPackages;
        while (true) {
            if (!iterator.hasNext()) {
                pathPackages = null;
                break;
            }
            final StoragePathPackages next = iterator.next();
            if (next.contains(contentId, version)) {
                pathPackages = next;
                break;
            }
        }
        ContentPackageState state = null;
        lookup: {
            if (pathPackages == null) {
                break lookup;
            }
            final VersionedContentPackage versionedContentPackage = pathPackages.getVersionedContentPackage(contentId);
            if (versionedContentPackage == null) {
                break lookup;
            }
            state = versionedContentPackage.getState(version);
            if (state != null) {
                return state;
            }
        }
        return ContentPackageState.UNAVAILABLE;
    }

    public final ContentPackageState getStateForContentVersion(final StoragePath storagePath, final ContentPackage contentPackage) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        lookup: {
            if (storagePathPackages == null) {
                break lookup;
            }
            final String id = contentPackage.getId();
            final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(id);
            if (versionedContentPackage == null) {
                break lookup;
            }
            final ContentPackageState contentPackageState = versionedContentPackage.getState(contentPackage.getVersion());
            if (contentPackageState != null) {
                return contentPackageState;
            }
        }
        return ContentPackageState.UNAVAILABLE;
    }

    public final Set<Integer> getContentPackageVersions(final StoragePath storagePath, final String contentId) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        Set<Integer> versions = null;
        lookup: {
            if (storagePathPackages == null) {
                break lookup;
            }
            final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(contentId);
            if (versionedContentPackage == null) {
                break lookup;
            }
            if ((versions = versionedContentPackage.getVersions()) != null) {
                return versions;
            }
        }
        versions = SetsKt.emptySet();
        return versions;
    }

    public final Set<Integer> getContentPackageVersions(final String contentId) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final HashSet<Integer> set = new HashSet<Integer>();
        final Iterator<StoragePathPackages> iterator = this.storagePathPackages.values().iterator();
        while (iterator.hasNext()) {
            final VersionedContentPackage versionedContentPackage = iterator.next().getVersionedContentPackage(contentId);
            if (versionedContentPackage == null) {
                continue;
            }
            final Set<Integer> versions = versionedContentPackage.getVersions();
            if (versions == null) {
                continue;
            }
            set.addAll(versions);
        }
        return set;
    }

    public final ContentPackage getContentPackage(final StoragePath storagePath, final String contentId, final int version) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages != null) {
            final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(contentId);
            if (versionedContentPackage != null) {
                return versionedContentPackage.getContentPackage(version);
            }
        }
        return null;
    }

    public final void setFilesForContentPackage(final StoragePath storagePath, final ContentPackage contentPackage, final List<? extends File> listOfFiles) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return;
        }
        final String id = contentPackage.getId();
        final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(id);
        if (versionedContentPackage == null) {
            return;
        }
        final File directory = storagePath.getPackageFolder(contentPackage);
        final ArrayList<ContentPackageFile> files = new ArrayList<ContentPackageFile>();
        final Iterator<? extends File> iterator = listOfFiles.iterator();
        while (iterator.hasNext()) {
            final File file = iterator.next();
            final String relativePath = FilesKt.toRelativeString(file, directory);
            if (StringsKt.isBlank(relativePath)) {
                continue;
            }
            final FileType type = file.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
            long length;
            if (file.isFile()) {
                length = file.length();
            }
            else {
                length = 0L;
            }
            // stored paths always use '/' as separator
            files.add(new ContentPackageFile(StringsKt.replace(relativePath, File.separatorChar, '/', false), length, type));
        }
        versionedContentPackage.setFiles(contentPackage.getVersion(), files);
        this.saveStoragePathPackages(storagePathPackages);
    }

    public final void setContentPackageFilesForContentPackage(final StoragePath storagePath, final ContentPackage contentPackage, final List<ContentPackageFile> contentPackageFiles) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return;
        }
        final String id = contentPackage.getId();
        final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(id);
        if (versionedContentPackage == null) {
            return;
        }
        versionedContentPackage.setFiles(contentPackage.getVersion(), contentPackageFiles);
        this.saveStoragePathPackages(storagePathPackages);
    }

    public final List<ContentPackageFile> getFilesForContentPackage(final StoragePath storagePath, final ContentPackage contentPackage) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        List<ContentPackageFile> list = null;
        lookup: {
            if (storagePathPackages == null) {
                break lookup;
            }
            final String id = contentPackage.getId();
            final VersionedContentPackage versionedContentPackage = storagePathPackages.getVersionedContentPackage(id);
            if (versionedContentPackage == null) {
                break lookup;
            }
            final List<ContentPackageFile> files = versionedContentPackage.getFiles(contentPackage.getVersion());
            if ((list = files) != null) {
                return list;
            }
        }
        list = CollectionsKt.emptyList();
        return list;
    }

    public final List<StoragePath> findStoragePathsForContentPackage(final String contentId, final int version) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final Map<StoragePath, StoragePathPackages> storagePathPackages = this.storagePathPackages;
        final LinkedHashMap<StoragePath, StoragePathPackages> linkedHashMap = new LinkedHashMap<StoragePath, StoragePathPackages>();
        final Iterator<Map.Entry<StoragePath, StoragePathPackages>> iterator = storagePathPackages.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<StoragePath, StoragePathPackages> next = iterator.next();
            if (next.getValue().contains(contentId, version)) {
                linkedHashMap.put(next.getKey(), next.getValue());
            }
        }
        final Map<StoragePath, StoragePathPackages> map = linkedHashMap;
        final Collection<StoragePath> collection = new ArrayList<StoragePath>(map.size());
        final Iterator<Map.Entry<StoragePath, StoragePathPackages>> iterator2 = map.entrySet().iterator();
        while (iterator2.hasNext()) {
            collection.add(iterator2.next().getKey());
        }
        return CollectionsKt.toList(collection);
    }

    public final List<StoragePath> findStoragePathsForContentPackage(final String contentId) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final Map<StoragePath, StoragePathPackages> storagePathPackages = this.storagePathPackages;
        final LinkedHashMap<StoragePath, StoragePathPackages> linkedHashMap = new LinkedHashMap<StoragePath, StoragePathPackages>();
        final Iterator<Map.Entry<StoragePath, StoragePathPackages>> iterator = storagePathPackages.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<StoragePath, StoragePathPackages> next = iterator.next();
            if (next.getValue().contains(contentId)) {
                linkedHashMap.put(next.getKey(), next.getValue());
            }
        }
        final Map<StoragePath, StoragePathPackages> map = linkedHashMap;
        final Collection<StoragePath> collection = new ArrayList<StoragePath>(map.size());
        final Iterator<Map.Entry<StoragePath, StoragePathPackages>> iterator2 = map.entrySet().iterator();
        while (iterator2.hasNext()) {
            collection.add(iterator2.next().getKey());
        }
        return CollectionsKt.toList(collection);
    }

    public final List<ContentPackage> getContentPackages(final StoragePath storagePath) {
        if (this.initState.getValue() != InitializationState.INITIALIZED) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot perform action for uninitialized package store, state ");
            sb.append(this.initState.getValue());
            throw new IllegalStateException(sb.toString());
        }
        final StoragePathPackages storagePathPackages = this.storagePathPackages.get(storagePath);
        if (storagePathPackages == null) {
            return CollectionsKt.emptyList();
        }
        final List<VersionedContentPackage> versionedContentPackages = storagePathPackages.getVersionedContentPackages();
        if (versionedContentPackages == null) {
            return CollectionsKt.emptyList();
        }
        final Iterable<VersionedContentPackage> iterable = versionedContentPackages;
        final Collection<ContentPackage> collection = new ArrayList<ContentPackage>();
        final Iterator<VersionedContentPackage> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            final VersionedContentPackage versionedContentPackage = iterator.next();
            CollectionsKt.addAll(collection, versionedContentPackage.getContentPackages());
        }
        return (List<ContentPackage>) collection;
    }

    public final Observable<PackageChange> packageChanges() {
        return this.packageChanges.hide();
    }

    private final Completable initStoragePaths() {
        return Completable.fromCallable(new Callable<Unit>() {
            @Override
            public Unit call() {
                doInitStoragePaths();
                return Unit.INSTANCE;
            }

            public final void doInitStoragePaths() {
                PackageStore.companion.getLogger().debug(new Function0<String>() {
                    @Override
                    public String invoke() {
                        return "initStoragePaths";
                    }
                });
                storageManager.getStoragePaths().blockingForEach(new Consumer<StoragePath>() {
                    @Override
                    public void accept(final StoragePath storagePath) {
                        PackageStore.companion.getLogger().trace(new Function0<String>() {
                            @Override
                            public String invoke() {
                                return "initStoragePaths -> " + String.valueOf(storagePath);
                            }
                        });
                        if (!storageManager.isAvailable(storagePath).blockingGet()) {
                            PackageStore.companion.getLogger().trace(new Function0<String>() {
                                @Override
                                public String invoke() {
                                    return "initStoragePaths -> " + String.valueOf(storagePath) + " -> not available";
                                }
                            });
                        }
                        else {
                            PackageStore.companion.getLogger().trace(new Function0<String>() {
                                @Override
                                public String invoke() {
                                    return "initStoragePaths -> " + String.valueOf(storagePath) + " -> available";
                                }
                            });
                            try {
                                // loading may fail with an IOException
                                if (false) {
                                    throw new IOException();
                                }
                                final StoragePathPackages pathPackages = storagePathPackagesFactory.create(storagePath);
                                pathPackages.load();
                                PackageStore.this.storagePathPackages.put(storagePath, pathPackages);
                            }
                            catch (IOException ex) {
                                AppLogger.Companion.log("Could not initialize storage path: " + storagePath);
                                PackageStore.companion.getLogger().error(ex, new Function0<String>() {
                                    @Override
                                    public String invoke() {
                                        return "Could not initialize storage path: " + String.valueOf(storagePath);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    private final Completable listenForStorageChanges() {
        return Completable.fromAction(new Action() {
            @Override
            public final void run() {
                storageManager.getStorageChanges().observeOn(Schedulers.io()).subscribe(new Consumer<StorageEvent>() {
                    @Override
                    public void accept(final StorageEvent storageEvent) {
                        // the lock ContentPackageStore takes for the store: the map is not shared unguarded with its callers' threads
                        synchronized (PackageStore.this) {
                            // a change that fails, e.g. packages that cannot be loaded, leaves the later changes handled
                            try {
                                handleChange(storageEvent);
                            }
                            catch (RuntimeException ex) {
                                PackageStore.companion.getLogger().error(ex, new Function0<String>() {
                                    @Override
                                    public String invoke() {
                                        return "Could not handle storage change: " + String.valueOf(storageEvent);
                                    }
                                });
                            }
                        }
                    }

                    public final void handleChange(final StorageEvent storageEvent) {
                        PackageStore.companion.getLogger().debug(new Function0<String>() {
                            @Override
                            public String invoke() {
                                return "Change: " + String.valueOf(storageEvent);
                            }
                        });
                        if (storageEvent instanceof StorageEvent.Removed) {
                            final StoragePath path = ((StorageEvent.Removed) storageEvent).getStoragePath();
                            final StoragePathPackages pathPackages = storagePathPackages.remove(path);
                            if (pathPackages == null) {
                                return;
                            }
                            final Iterable<VersionedContentPackage> iterable = pathPackages.getVersionedContentPackages();
                            final Collection<ContentPackage> collection = new ArrayList<ContentPackage>();
                            final Iterator<VersionedContentPackage> iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                final VersionedContentPackage versionedContentPackage = iterator.next();
                                CollectionsKt.addAll(collection, versionedContentPackage.getContentPackages());
                            }
                            // only packages that no remaining storage path still holds are reported
                            final Collection<ContentPackage> unheldPackages = new ArrayList<ContentPackage>();
                            for (final ContentPackage contentPackage : collection) {
                                final Iterable<StoragePathPackages> remainingPaths = storagePathPackages.values();
                                boolean foundElsewhere = false;
                                if (!(remainingPaths instanceof Collection) || !((Collection<?>) remainingPaths).isEmpty()) {
                                    for (final StoragePathPackages remaining : remainingPaths) {
                                        final String id = contentPackage.getId();
                                        if (remaining.contains(id, contentPackage.getVersion())) {
                                            foundElsewhere = true;
                                            break;
                                        }
                                    }
                                }
                                if (!foundElsewhere) {
                                    unheldPackages.add(contentPackage);
                                }
                            }
                            final List<ContentPackage> removedPackages = CollectionsKt.toList(unheldPackages);
                            packageChanges.onNext(new PackageChange.PackageChangeRemoved(path, removedPackages));
                        }
                        else if (storageEvent instanceof StorageEvent.Unavailable) {
                            final StoragePath path = ((StorageEvent.Unavailable) storageEvent).getStoragePath();
                            final StoragePathPackages pathPackages = storagePathPackages.remove(path);
                            if (pathPackages == null) {
                                return;
                            }
                            final Iterable<VersionedContentPackage> iterable = pathPackages.getVersionedContentPackages();
                            final Collection<ContentPackage> collection = new ArrayList<ContentPackage>();
                            final Iterator<VersionedContentPackage> iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                final VersionedContentPackage versionedContentPackage = iterator.next();
                                CollectionsKt.addAll(collection, versionedContentPackage.getContentPackages());
                            }
                            // only packages that no remaining storage path still holds are reported
                            final Collection<ContentPackage> unheldPackages = new ArrayList<ContentPackage>();
                            for (final ContentPackage contentPackage : collection) {
                                final Iterable<StoragePathPackages> remainingPaths = storagePathPackages.values();
                                boolean foundElsewhere = false;
                                if (!(remainingPaths instanceof Collection) || !((Collection<?>) remainingPaths).isEmpty()) {
                                    for (final StoragePathPackages remaining : remainingPaths) {
                                        final String id = contentPackage.getId();
                                        if (remaining.contains(id, contentPackage.getVersion())) {
                                            foundElsewhere = true;
                                            break;
                                        }
                                    }
                                }
                                if (!foundElsewhere) {
                                    unheldPackages.add(contentPackage);
                                }
                            }
                            final List<ContentPackage> removedPackages = CollectionsKt.toList(unheldPackages);
                            packageChanges.onNext(new PackageChange.PackageChangeRemoved(path, removedPackages));
                        }
                        else if (storageEvent instanceof StorageEvent.Available) {
                            final StoragePathPackages addedPackages = storagePathPackagesFactory.create(((StorageEvent.Available) storageEvent).getStoragePath());
                            addedPackages.load();
                            storagePathPackages.put(addedPackages.getStoragePath(), addedPackages);
                            final Iterable<VersionedContentPackage> iterable = addedPackages.getVersionedContentPackages();
                            final Collection<ContentPackage> collection = new ArrayList<ContentPackage>();
                            final Iterator<VersionedContentPackage> iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                final VersionedContentPackage versionedContentPackage = iterator.next();
                                CollectionsKt.addAll(collection, versionedContentPackage.getContentPackages());
                            }
                            final List<ContentPackage> contentPackages = CollectionsKt.toList(collection);
                            packageChanges.onNext(new PackageChange.PackageChangeAdded(addedPackages.getStoragePath(), contentPackages));
                        }
                    }
                });
            }
        });
    }

    private final Completable waitForInit() {
        return this.initState.filter(new Predicate<InitializationState>() {
            @Override
            public final boolean test(final InitializationState initializationState) {
                return initializationState == InitializationState.INITIALIZED;
            }
        }).take(1L).ignoreElements();
    }

    private final void saveStoragePathPackages(final StoragePathPackages pathPackages) {
        pathPackages.save().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public final void run() {
                PackageStore.companion.getLogger().debug(new Function0<String>() {
                    @Override
                    public String invoke() {
                        return "Saved " + String.valueOf(pathPackages);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable t) {
                // on the main thread: the map is changed under the store's lock, as for storage changes
                synchronized (PackageStore.this) { handleError(t); }
            }

            public final void handleError(final Throwable t) {
                final KLogger logger = PackageStore.companion.getLogger();
                logger.error(t, new Function0<String>() {
                    @Override
                    public String invoke() {
                        return "Could not save storage path packages: " + String.valueOf(pathPackages) + ", removing from available paths";
                    }
                });
                final StoragePath path = pathPackages.getStoragePath();
                final Iterable<VersionedContentPackage> iterable = pathPackages.getVersionedContentPackages();
                final Collection<ContentPackage> collection = new ArrayList<ContentPackage>();
                final Iterator<VersionedContentPackage> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    final VersionedContentPackage versionedContentPackage = iterator.next();
                    CollectionsKt.addAll(collection, versionedContentPackage.getContentPackages());
                }
                final List<ContentPackage> removedPackages = CollectionsKt.toList(collection);
                packageChanges.onNext(new PackageChange.PackageChangeRemoved(path, removedPackages));
                storagePathPackages.remove(path);
                storageManager.removeStoragePath(path);
            }
        });
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }
}
