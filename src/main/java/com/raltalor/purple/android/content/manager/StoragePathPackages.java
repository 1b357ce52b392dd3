/*
 * Holds the in-memory package list of one storage path and keeps it in packages.json in that
 * path's storage folder, read and written through an AtomicFile with Gson. load() replaces the
 * list and downgrades states that cannot be trusted after a restart; add, remove and the getters
 * work only on memory. Changes reach the disk only when save() is called and its Completable is
 * subscribed. Every method that touches the list or the file is synchronized on this instance.
 */
package com.raltalor.purple.android.content.manager;

import android.support.v4.util.AtomicFile;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Completable;
import kotlin.Lazy;
import kotlin.LazyKt;
import mu.KLogger;
import mu.KLogging;

/**
 * The packages stored on one storage path, kept in the file packages.json in the storage folder.
 */
public final class StoragePathPackages {

    private static final KLogger logger = new Companion().getLogger();

    static final String PACKAGES_FILE = "packages.json";

    private final StoragePath storagePath;

    private final AtomicFile file;

    private final Gson gson;

    /**
     * Starts empty, so the getters and add work before load has run; load replaces the whole
     * object.
     */
    private Packages packages = new Packages();

    /**
     * The latest state handed to {@link #save()}, written by whichever save runs next.
     */
    private String pendingJson;

    /**
     * Nothing is read here; load fills the list.
     */
    StoragePathPackages(final StoragePath storagePath, final Gson gson) {
        this.storagePath = storagePath;
        this.gson = gson;
        this.file = new AtomicFile(new File(storagePath.getStorage(), PACKAGES_FILE));
    }

    public StoragePath getStoragePath() {
        return storagePath;
    }

    /**
     * Reads packages.json; an unreadable or missing file gives an empty set of packages. Versions
     * left queued, downloading or post-processing, and complete versions whose recorded files are
     * missing, become INCOMPLETE.
     */
    public synchronized void load() {
        Packages loaded = null;
        if (file.getBaseFile().exists()) {
            try (Reader reader = new InputStreamReader(file.openRead(), StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file.
                loaded = gson.fromJson(reader, Packages.class);
            } catch (IOException | JsonParseException e) {
                logger.warn(new PackagesLoadErrorMessage(e));
            }
        }
        // A null result or an explicit null list both fall back to an empty list, as a missing or
        // broken file does.
        if (loaded == null || loaded.versionedContentPackages == null) {
            logger.info(new FallbackPackagesMessage(file));
            loaded = new Packages();
        }
        packages = loaded;
        for (final VersionedContentPackage versionedContentPackage : packages.versionedContentPackages) {
            for (final Integer version : versionedContentPackage.getVersions()) {
                final ContentPackageState state = versionedContentPackage.getState(version);
                // A version without a recorded state is left as it is.
                if (state == null) {
                    continue;
                }
                switch (state) {
                    case DOWNLOAD_COMPLETE:
                        checkFiles(versionedContentPackage, version);
                        break;
                    case DOWNLOAD_QUEUED:
                    case DOWNLOAD_IN_PROGRESS:
                    case DOWNLOAD_POST_PROCESSING:
                        // the app stopped before the download or its post-processing ended
                        versionedContentPackage.setState(version, ContentPackageState.INCOMPLETE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Stops at the first recorded entry that does not match the disk and marks the version
     * INCOMPLETE, e.g. a FILE recorded with size 1024 that is 512 bytes long; directories only
     * need to exist.
     */
    private void checkFiles(final VersionedContentPackage versionedContentPackage, final int version) {
        final File folder = storagePath.getPackageFolder(versionedContentPackage.getPackageId(), version);
        for (final ContentPackageFile localFile : versionedContentPackage.getFiles(version)) {
            // The recorded path is resolved below the version's folder, storage/id/version.
            final File localPath = new File(folder, localFile.getPath());
            final boolean valid;
            switch (localFile.getType()) {
                case FILE:
                    valid = localPath.isFile() && localPath.length() == localFile.getSize();
                    break;
                case DIRECTORY:
                    valid = localPath.isDirectory();
                    break;
                default:
                    valid = false;
                    break;
            }
            if (!valid) {
                logger.warn(new IncompleteLocalFileMessage(localFile, version, versionedContentPackage, this));
                versionedContentPackage.setState(version, ContentPackageState.INCOMPLETE);
                return;
            }
        }
    }

    /**
     * Takes the current packages; the returned Completable writes them to packages.json.
     */
    public Completable save() {
        synchronized (this) {
            // The JSON is built now, under the lock, so changes made after save returns are not in
            // it.
            pendingJson = gson.toJson(packages);
        }
        // Nothing is written until the Completable is subscribed; write then takes pendingJson,
        // which may be a later save's JSON, e.g. save A, save B, then subscribing A writes B's
        // state.
        return Completable.fromAction(this::write);
    }

    /**
     * Synchronized, so two writes never interleave and pendingJson cannot change during one.
     */
    private synchronized void write() throws IOException {
        final File storage = storagePath.getStorage();
        // mkdirs fails when another thread (a download making its package folder) creates the
        // folder at the same moment: only a folder that is still missing afterwards is an error
        if (!storage.mkdirs() && !storage.isDirectory()) {
            throw new IOException("Cannot create storage folder: " + storage);
        }
        // startWrite gives a stream to a new file; finishWrite makes it the base file only after
        // all bytes are written.
        final FileOutputStream output = file.startWrite();
        try {
            output.write(pendingJson.getBytes(StandardCharsets.UTF_8));
            file.finishWrite(output);
        } catch (IOException e) {
            // failWrite drops the partial write so the previous file stays; the exception is
            // rethrown so the Completable fails.
            file.failWrite(output);
            logger.error(e, WriteErrorMessage.INSTANCE);
            throw e;
        }
    }

    public synchronized boolean contains(final String packageId) {
        return getVersionedContentPackage(packageId) != null;
    }

    public synchronized boolean contains(final String packageId, final int version) {
        final VersionedContentPackage versionedContentPackage = getVersionedContentPackage(packageId);
        return versionedContentPackage != null && versionedContentPackage.getVersions().contains(version);
    }

    /**
     * Adds the package's version, and the package if it has no version here yet.
     */
    public synchronized void add(final ContentPackage contentPackage) {
        VersionedContentPackage versionedContentPackage = getVersionedContentPackage(contentPackage.getId());
        if (versionedContentPackage == null) {
            versionedContentPackage = new VersionedContentPackage(contentPackage.getId());
            // A new entry is added only when none exists for the id, so ids stay unique in the
            // list.
            packages.versionedContentPackages.add(versionedContentPackage);
        }
        versionedContentPackage.addVersion(contentPackage);
    }

    /**
     * Removes the package with all its versions.
     *
     * @return true if the package was stored here.
     */
    public synchronized boolean remove(final String packageId) {
        // Stops at the first match; add keeps ids unique, so there is at most one.
        final Iterator<VersionedContentPackage> iterator = packages.versionedContentPackages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPackageId().equals(packageId)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized VersionedContentPackage getVersionedContentPackage(final String packageId) {
        for (final VersionedContentPackage versionedContentPackage : packages.versionedContentPackages) {
            if (versionedContentPackage.getPackageId().equals(packageId)) {
                return versionedContentPackage;
            }
        }
        return null;
    }

    public synchronized List<VersionedContentPackage> getVersionedContentPackages() {
        // A new list, so callers can iterate while this list changes; the entries themselves are
        // shared.
        return new ArrayList<>(packages.versionedContentPackages);
    }

    @Override
    public String toString() {
        return "StoragePathPackages{storagePath=" + storagePath + '}';
    }

    /**
     * The content of packages.json.
     */
    private static final class Packages {
        /**
         * Stored under the key packages; Gson builds the object through its no-argument
         * constructor, so a missing key keeps the empty list.
         */
        @SerializedName("packages")
        private List<VersionedContentPackage> versionedContentPackages = new ArrayList<>();
    }

    /**
     * Creates the packages of a storage path, all sharing one Gson.
     */
    public static class Factory {

        /**
         * The Gson is built on the first create and then shared by every instance this factory
         * makes.
         */
        @SuppressWarnings("unchecked")
        private final Lazy<Gson> gson = (Lazy<Gson>) LazyKt.lazy(GsonProvider.INSTANCE);

        public StoragePathPackages create(final StoragePath storagePath) {
            return new StoragePathPackages(storagePath, gson.getValue());
        }
    }

    private static final class Companion extends KLogging {
    }
}
