package com.raltalor.purple.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

/**
 * Knows the storage paths of the device (the app's internal files folder first, then each
 * external files folder) and reports media being mounted, unmounted or removed as
 * {@link StorageEvent}s.
 */
public class StorageManager {

    private static final String CONTENT_FOLDER = "content";

    private final Context context;

    private final PublishSubject<StorageEvent> storageChanges = PublishSubject.create();

    /**
     * Paths dropped by {@link #removeStoragePath(StoragePath)}, e.g. because they cannot be written.
     */
    private final Set<StoragePath> removedPaths = ConcurrentHashMap.newKeySet();

    /**
     * Every path listed so far; an unmounted volume is no longer listed, but its events still
     * name it.
     */
    private final Set<StoragePath> knownPaths = ConcurrentHashMap.newKeySet();

    public StorageManager(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        this.context.registerReceiver(new MediaReceiver(), filter);
    }

    /**
     * @return All storage paths of the device, available or not, less those removed.
     */
    @NonNull
    public Observable<StoragePath> getStoragePaths() {
        return Observable.fromIterable(listStoragePaths());
    }

    @NonNull
    public Single<Boolean> isAvailable(@NonNull final StoragePath storagePath) {
        return Single.fromCallable(() -> !removedPaths.contains(storagePath) && isMounted(storagePath));
    }

    @NonNull
    public Observable<StorageEvent> getStorageChanges() {
        return storageChanges.hide();
    }

    public void removeStoragePath(@NonNull final StoragePath storagePath) {
        if (removedPaths.add(storagePath)) {
            storageChanges.onNext(new StorageEvent.Removed(storagePath));
        }
    }

    private List<StoragePath> listStoragePaths() {
        final List<StoragePath> paths = new ArrayList<>();
        paths.add(createStoragePath(context.getFilesDir()));
        for (final File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            // an entry is null while its volume is not mounted
            if (dir != null) {
                paths.add(createStoragePath(dir));
            }
        }
        knownPaths.addAll(paths);
        paths.removeAll(removedPaths);
        return paths;
    }

    private static StoragePath createStoragePath(final File filesDir) {
        final File storage = new File(filesDir, CONTENT_FOLDER);
        return new StoragePath(storage.getAbsolutePath(), storage);
    }

    private boolean isMounted(final StoragePath storagePath) {
        final File filesDir = storagePath.getStorage().getParentFile();
        return filesDir.equals(context.getFilesDir())
                || Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(filesDir));
    }

    private class MediaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String mountPoint = intent.getData().getPath();
            final Set<StoragePath> storagePaths = new LinkedHashSet<>(listStoragePaths());
            storagePaths.addAll(knownPaths);
            storagePaths.removeAll(removedPaths);
            for (final StoragePath storagePath : storagePaths) {
                if (!storagePath.getPath().startsWith(mountPoint + File.separator)) {
                    continue;
                }
                switch (intent.getAction()) {
                    case Intent.ACTION_MEDIA_MOUNTED:
                        storageChanges.onNext(new StorageEvent.Available(storagePath));
                        break;
                    case Intent.ACTION_MEDIA_REMOVED:
                    case Intent.ACTION_MEDIA_BAD_REMOVAL:
                        storageChanges.onNext(new StorageEvent.Removed(storagePath));
                        break;
                    default:
                        storageChanges.onNext(new StorageEvent.Unavailable(storagePath));
                        break;
                }
            }
        }
    }

    /**
     * A change in the availability of a storage path.
     */
    public abstract static class StorageEvent {

        @NonNull
        private final StoragePath storagePath;

        StorageEvent(@NonNull final StoragePath storagePath) {
            this.storagePath = storagePath;
        }

        @NonNull
        public StoragePath getStoragePath() {
            return storagePath;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{storagePath=" + storagePath + '}';
        }

        /**
         * The medium of the storage path was mounted.
         */
        public static final class Available extends StorageEvent {
            public Available(@NonNull final StoragePath storagePath) {
                super(storagePath);
            }
        }

        /**
         * The medium of the storage path was unmounted; it may come back.
         */
        public static final class Unavailable extends StorageEvent {
            public Unavailable(@NonNull final StoragePath storagePath) {
                super(storagePath);
            }
        }

        /**
         * The medium of the storage path was removed, or the path was dropped.
         */
        public static final class Removed extends StorageEvent {
            public Removed(@NonNull final StoragePath storagePath) {
                super(storagePath);
            }
        }
    }
}
