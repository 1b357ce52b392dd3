/*
 * Wraps a content manager to download, cancel, delete and query issue packages, and translates its
 * package states into issue states for UI listeners. The constructor registers this instance with
 * the content manager, so every package state change arrives in onContentPackageStateChanged. That
 * method maps the change to an IssueState, posts it to issue-state listeners on the Android main
 * thread, and forwards the raw event to registered content-manager listeners. updateIssueList
 * walks a catalog, pushes each issue's current state and purges failed or cancelled leftovers,
 * then keeps the catalog for deciding between CURRENT and OUTDATED when a download completes. Most
 * queries block on Rx results on the calling thread.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import android.net.Uri;

import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.raltalor.purple.android.app.PreferenceStore;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.BackgroundTask;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.DownloadManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.purple.ContentManagerLogger;
import com.raltalor.purple.android.kiosk.purple.KioskConfig;
import com.raltalor.purple.android.kiosk.purple.KioskIssueLookup;
import com.raltalor.purple.android.kiosk.purple.UriProvider;
import com.raltalor.purple.android.kiosk.purple.model.SlashKeys;
import com.raltalor.purple.android.kiosk.purple.model.entities.AddOnContent;
import com.raltalor.purple.android.kiosk.purple.model.entities.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.entities.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueContent;
import com.raltalor.purple.android.kiosk.purple.model.entities.IssueInfo;
import com.raltalor.purple.android.kiosk.purple.model.entities.KioskCategory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A manager class for downloading, deleting, and querying the state of issues and add-ons.
 */
public class IssueDownloadManager implements ContentManagerListener, DownloadManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(IssueDownloadManager.class);

    private final ContentManager contentManager;
    /**
     * Copy-on-write set, so forwarding loops can iterate while other threads add or remove
     * listeners; a listener added twice is stored once.
     */
    private final Set<ContentManagerListener> contentManagerListeners = new CopyOnWriteArraySet<>();
    /**
     * notifyIssueState takes its own snapshot of this set before posting to the main thread.
     */
    private final Set<IssueStateListener> issueStateListeners = new CopyOnWriteArraySet<>();
    private final UriProvider uriProvider;

    /**
     * Stays null until updateIssueList is first called; it is read when a download completes to
     * compare the catalog's version with the downloaded one.
     */
    private Catalog catalog;
    /**
     * Read only by getDefaultStoragePath for the user's chosen storage.
     */
    private final PreferenceStore preferences;

    /**
     * Creates a new instance.
     *
     * @param contentManager the ({@link com.raltalor.purple.android.content.ContentManager}) that will handle the
     * actual downloading of issues.
     * @param config the {@link KioskConfig} holding the configuration data.
     * @param uriProvider a {@link UriProvider} implementation that determines which Content URIs
     * to use.
     * @param preferences the {@link PreferenceStore} where any data that must persist between app launches is stored.
     */
    public IssueDownloadManager(final ContentManager contentManager,
                                final KioskConfig config,
                                final UriProvider uriProvider,
                                final PreferenceStore preferences) {
        this.contentManager = contentManager;
        this.uriProvider = uriProvider;
        this.preferences = preferences;

        // The logging listener is attached only when the config enables logging.
        if (config.isLoggingEnabled()) {
            this.contentManager.addListener(new ContentManagerLogger());
        }

        // Without this registration, package state changes would never be turned into issue-state
        // notifications or forwarded to content-manager listeners.
        this.contentManager.addListener(this);
    }

    /**
     * Begins or resumes downloading the issue.
     * In contrast to {@link IssueDownloadManager#startDownload(StoragePath, IssueInfo)}, this method will
     * not replace already downloaded content.
     * If the issue was already being installed to a storage, the same storage will be used.
     * This method differs from {@link #startDownload(StoragePath, IssueInfo)}
     * and {@link com.raltalor.purple.android.content.ContentManager#startDownload(StoragePath, ContentPackage)}
     * in that here you don't have to specify a {@link StoragePath}.
     *
     * @param issue A non-null {@link IssueInfo} describing the issue to be downloaded.
     */
    @Override
    public void downloadIssue(final IssueInfo issue) {
        if (issue == null) {
            LOGGER.warn("Ignoring issue download request for null issue");
            return;
        }

        // States not listed below (queued, downloading, post-processing, current) reach the
        // default branch, so a request for an issue already on its way or up to date does nothing.
        IssueState state = getIssueState(issue);

        switch (state) {
            case UNAVAILABLE:
                // No version of this issue is complete anywhere, so there is no earlier storage to
                // reuse and the default storage is used.
                startDownload(getDefaultStoragePath(), issue);
                break;

            case DOWNLOAD_FAILED:
            case DOWNLOAD_CANCELLED:
            case OUTDATED:
                // in case this issue had already been downloaded, we must check for
                // where it was installed before.
                LOGGER.warn("downloadIssue -> before");
                // An absent Optional is filtered out, which leaves the result empty so blockingGet
                // yields null, the case handled below; this call blocks the calling thread.
                StoragePath storagePath = contentManager.findPackageStoragePath(issue.getId())
                        .filter(Optional::isPresent)
                        .map(Optional::get)
                        .blockingGet();

                LOGGER.warn("downloadIssue -> after: {}", storagePath);

                // Reusing the earlier storage keeps all versions of an issue in one place; with no
                // earlier storage, the default is used.
                if (storagePath != null) {
                    startDownload(storagePath, issue);
                } else {
                    LOGGER.warn("No storage path for previous download of {}, using default", issue);
                    startDownload(getDefaultStoragePath(), issue);
                }

                break;
            default:
                // do nothing
                break;
        }
    }

    /**
     * Guards only against a duplicate of the same id and version already queued, in progress or
     * post-processing; any other state, including DOWNLOAD_COMPLETE, starts a fresh download,
     * which is how this differs from downloadIssue.
     */
    @Override
    public void startDownload(final StoragePath storagePath, final IssueInfo issue) {
        ContentPackageState packageState = contentManager.getPackageState(issue.getId(), issue.getVersion());
        boolean alreadyDownloading = EnumSet.of(ContentPackageState.DOWNLOAD_QUEUED,
                                                ContentPackageState.DOWNLOAD_IN_PROGRESS,
                                                ContentPackageState.DOWNLOAD_POST_PROCESSING)
                                             .contains(packageState);

        if (alreadyDownloading) {
            LOGGER.warn("Ignoring issue download request for issue {} v: {} which is already downloading (state: {})",
                             issue.getId(), issue.getVersion(), packageState);
        } else {
            contentManager.startDownload(storagePath, createContentPackage(issue));
        }
    }

    @Override
    public void cancelDownload(final IssueInfo issue) {
        if (issue == null) {
            LOGGER.warn("Ignoring cancel issue download request for null issue");
            return;
        }

        // Only the issue's current version is cancelled; other versions of the same id are left
        // untouched.
        contentManager.cancelDownload(issue.getId(), issue.getVersion());
    }

    /**
     * Deletes all downloaded content of the given issue, in any storage,
     * from any version. The result is that {@code issue} is no longer
     * accessible and not associated with any storage.
     *
     * @param issue the issue whose data is to be deleted.
     */
    @Override
    public Completable deleteIssueContent(final IssueInfo issue) {
        // A null issue yields an already-completed Completable, so callers can subscribe the same
        // way in every case.
        if (issue == null) {
            return Completable.complete();
        }

        // Nothing runs until the Completable is subscribed; the work then runs on the io
        // scheduler.
        return Completable.fromAction(() -> {
            // Listeners are told UNAVAILABLE before the deletion finishes, because the
            // notification is posted to the main thread while deletion continues here.
            notifyIssueState(issue.getId(), IssueState.UNAVAILABLE);
            contentManager.deleteAllVersions(issue.getId()).blockingAwait();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public boolean isIssueDownloaded(final IssueInfo issue) {
        boolean isDownloaded = false;

        if (issue != null) {
            String issueId = issue.getId();
            int version = issue.getVersion();
            ContentPackageState packageState = contentManager.getPackageState(issueId, version);
            // Only the issue's exact version counts; an issue whose older version is complete but
            // whose current version is not gives false.
            isDownloaded = (packageState == ContentPackageState.DOWNLOAD_COMPLETE);
        }

        return isDownloaded;
    }

    /**
     * Null listeners are ignored by the add and remove methods below.
     */
    @Override
    public void addContentManagerListener(final ContentManagerListener listener) {
        if (listener != null) {
            contentManagerListeners.add(listener);
        }
    }

    @Override
    public void removeContentManagerListener(final ContentManagerListener listener) {
        if (listener != null) {
            contentManagerListeners.remove(listener);
        }
    }

    @Override
    public void addIssueStateListener(final IssueStateListener listener) {
        if (listener != null) {
            issueStateListeners.add(listener);
        }
    }

    @Override
    public void removeIssueStateListener(final IssueStateListener listener) {
        if (listener != null) {
            issueStateListeners.remove(listener);
        }
    }

    /**
     * Returns the current state of the given issue download.
     */
    @Override
    public IssueState getIssueState(final IssueInfo issue) {
        IssueState state;

        if (issue == null) {
            LOGGER.warn("getIssueState for NULL issue");
            state = IssueState.UNAVAILABLE;
        } else {
            String issueId = issue.getId();
            ContentPackageState packageState = contentManager.getPackageState(issueId,
                    issue.getVersion());

            // Maps the exact version's package state to an issue state; INCOMPLETE is reported as
            // DOWNLOAD_CANCELLED, so downloadIssue restarts it through its cancelled branch.
            switch (packageState) {
                case DOWNLOAD_QUEUED:
                    state = IssueState.DOWNLOAD_QUEUED;
                    break;
                case DOWNLOAD_IN_PROGRESS:
                    state = IssueState.DOWNLOADING;
                    break;
                case DOWNLOAD_POST_PROCESSING:
                    state = IssueState.POST_PROCESSING;
                    break;
                case DOWNLOAD_COMPLETE:
                    state = IssueState.CURRENT;
                    break;
                case DOWNLOAD_FAILED:
                    state = IssueState.DOWNLOAD_FAILED;
                    break;
                case DOWNLOAD_CANCELLED:
                    state = IssueState.DOWNLOAD_CANCELLED;
                    break;
                case INCOMPLETE:
                    state = IssueState.DOWNLOAD_CANCELLED;
                    break;
                default:
                    // Reached for any other package state; if some other version is complete the
                    // issue is OUTDATED, for example v3 requested while v2 is complete, otherwise
                    // UNAVAILABLE.
                    Set<Integer> versions = contentManager.getVersionsInState(issueId, ContentPackageState.DOWNLOAD_COMPLETE);

                    // the version in the store is not the one we are looking for
                    // we just assume that the one we want has not been downloaded as of yet
                    state = versions.isEmpty() ? IssueState.UNAVAILABLE : IssueState.OUTDATED;
                    break;
            }
        }

        return state;
    }

    @Override
    public int getLatestVersionOf(final IssueInfo issue) {
        // The issue must be non-null; its own version is ignored and the highest completed version
        // of its id is returned.
        return getLatestVersion(issue.getId());
    }

    @Override
    public int getLatestVersion(String packageId) {
        // highest version whose download is complete, or -1 if there is none
        List<Integer> completed = Observable.fromIterable(contentManager.getVersions(packageId))
                .filter(integer ->
                        ContentPackageState.DOWNLOAD_COMPLETE == contentManager.getPackageState(packageId, integer))
                .toList()
                .blockingGet();

        // Each known version's state is queried one by one; for versions {1, 2, 3} with 1 and 3
        // complete the result is 3, and with none complete it is -1.
        return (!completed.isEmpty()) ? Collections.max(completed) : -1;
    }

    /**
     * Returns a {@link File} pointing to the content file for the given {@link com.raltalor.purple.android.kiosk.purple.model.entities.Issue}.
     *
     * @param issue the {@link IssueInfo} for which to retrieve a File
     * @return the File for the queried Issue
     */
    @Override
    public File getIssueFile(final IssueInfo issue) {
        // Uses the issue's own version, not the latest completed one from getLatestVersionOf.
        return getContentFile(issue.getId(), issue.getVersion());
    }

    @Override
    public File getContentFile(String packageId, int version) {
        return contentManager.getContentFile(packageId, version);
    }

    @Override
    public void addLocalContent(final IssueInfo issue, final File contentFile) {
        StoragePath storagePath = getDefaultStoragePath();
        ContentPackage contentPackage = createContentPackage(issue);

        // Blocks until the content manager has registered the local file as the package content in
        // the default storage; a false result is only logged.
        Boolean success = contentManager.addLocalPackage(storagePath, contentPackage, contentFile).blockingGet();
        if (!success) {
            LOGGER.warn("Adding local issue content failed");
        }
    }

    @Override
    public void updateIssueList(final Catalog catalog) {
        // The latest issue is processed first, then every issue of every category and its issue
        // group, so an issue listed more than once gets its state pushed more than once.
        updateIssueState(catalog.getLatestIssue());
        for (KioskCategory category : catalog.getCategories()) {
            for (final Issue issue : category.getIssues()) {
                if (issue != null) {
                    updateIssueState(issue);
                    updateIssueState(issue.getIssueGroup());
                }
            }
        }
        // Stored after the states are pushed, for the version comparison in
        // onContentPackageStateChanged.
        this.catalog = catalog;
    }

    @Override
    public void clearAllContent() {
        contentManager.clear();
    }

    @Override
    public void removeContentPackage(final ContentPackage contentPackage) {
        // Blocks until the given version is deleted; other versions stay.
        contentManager.deleteVersion(contentPackage.getId(), contentPackage.getVersion(), false).blockingAwait();
    }

    @Override
    public void removeContentPackage(final String packageId, final int version) {
        contentManager.deleteVersion(packageId, version, false).blockingAwait();
    }

    @Override
    public void storeContentPackage(final ContentPackage contentPackage) {
        // Unlike startDownload, there is no check for a download of the same package already in
        // progress.
        contentManager.startDownload(getDefaultStoragePath(), contentPackage);
    }

    @Override
    public List<StoragePath> getStoragePaths() {
        // Collects every storage path the content manager emits, blocking until the stream
        // completes.
        return contentManager.observeStoragePaths().toList().blockingGet();
    }

    @Override
    public StoragePath getStoragePath(String packageId) {
        // An absent result is filtered out, so null is returned when no storage holds the package.
        return contentManager.findStoragePath(packageId).filter(Optional::isPresent).map(Optional::get).blockingGet();
    }

    @Override
    public boolean isStorageAvailable(final StoragePath storagePath) {
        return contentManager.isStorageAvailable(storagePath).blockingGet();
    }

    @Override
    public StoragePath getDefaultStoragePath() {
        // The preference holds a serialized storage path, or null when the user never chose one.
        String defaultStoragePathSerialized = preferences.getString(R.string.pref_settings_default_storage, null);
        StoragePath storagePath = contentManager.findStoragePath(defaultStoragePathSerialized)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .blockingGet();
        // if there is no default storage path set or selected storage is not available anymore, use any available
        if (storagePath == null || !contentManager.isStorageAvailable(storagePath).blockingGet()) {
            // Falls back to the first path the stream emits; RxJava's blockingFirst throws if the
            // stream completes without emitting any.
            storagePath = contentManager.storagePathStream().blockingFirst();
        }
        return storagePath;
    }

    @Override
    public StoragePath getActiveStoragePath() {
        return contentManager.getActiveStoragePath().blockingGet();
    }

    /*
     * CONTENT MANAGER LISTENER METHODS
     */

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int contentFileId, long totalBytesReceived,
                                   long totalBytesExpected) {
        // Progress is forwarded unchanged on the calling thread, unlike issue-state changes, which
        // are posted to the main thread.
        for (ContentManagerListener listener : contentManagerListeners) {
            listener.onDownloadProgress(contentPackage, contentFileId, totalBytesReceived, totalBytesExpected);
        }
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int contentFileId, long totalBytesReceived,
                                         long totalBytesExpected) {
        for (final ContentManagerListener listener : contentManagerListeners) {
            listener.onPostProcessingProgress(contentPackage, contentFileId, totalBytesReceived, totalBytesExpected);
        }
    }

    @Override
    public void onContentPackageStateChanged(final ContentPackage contentPackage,
                                             final ContentPackageState oldState,
                                             final ContentPackageState newState,
                                             final Object data) {
        // The package id doubles as the issue id in every notification below.
        final String packageId = contentPackage.getId();

        switch (newState) {
            case DOWNLOAD_QUEUED:
                notifyIssueState(packageId, IssueState.DOWNLOAD_QUEUED);
                break;
            case DOWNLOAD_IN_PROGRESS:
                notifyIssueState(packageId, IssueState.DOWNLOADING);
                break;
            case DOWNLOAD_POST_PROCESSING:
                notifyIssueState(packageId, IssueState.POST_PROCESSING);
                break;
            case DOWNLOAD_COMPLETE:
                // The catalog is searched by the part of the package id after its slash; the
                // completed version is CURRENT only when it equals the catalog's version, for
                // example a completed v4 against a catalog v5 gives OUTDATED.
                IssueInfo info = KioskIssueLookup.findIssue(catalog, SlashKeys.getSuffixAfterSlash(packageId));

                // With no matching catalog issue, no issue-state notification is sent for the
                // completion.
                if(info != null) {
                    if (info.getVersion() == contentPackage.getVersion()) {
                        notifyIssueState(packageId, IssueState.CURRENT);
                    } else {
                        notifyIssueState(packageId, IssueState.OUTDATED);
                    }
                }

                // After any completion, all other versions of the package are deleted in the
                // background.
                new ObsoleteVersionCleaner(contentManager, contentPackage).execute();
                break;
            case DOWNLOAD_FAILED:
                notifyIssueState(packageId, IssueState.DOWNLOAD_FAILED);
                break;
            case DOWNLOAD_CANCELLED:
                notifyIssueState(packageId, IssueState.DOWNLOAD_CANCELLED);
                break;
            case INCOMPLETE:
                notifyIssueState(packageId, IssueState.DOWNLOAD_CANCELLED);
                break;
            case UNAVAILABLE:
                notifyIssueState(packageId, IssueState.UNAVAILABLE);
                break;
            default:
                // Ignore other state changes
                break;
        }

        // Every state change, including those ignored above, is forwarded as-is after the
        // issue-state notification has been posted.
        for (ContentManagerListener listener : contentManagerListeners) {
            listener.onContentPackageStateChanged(contentPackage, oldState, newState, data);
        }
    }

    /*
     * PRIVATE STUFF
     */

    private void updateIssueState(final IssueInfo issue) {
        if (issue != null) {
            String issueId = issue.getId();
            // A coming-soon issue with no contents has nothing to download, so every stored
            // version is deleted without waiting and listeners are told it is unavailable.
            if (issue.isComingSoon() && issue.getContents().isEmpty()) {
                LOGGER.debug("Deleting coming-soon issue without content: {}", issue);
                contentManager.deleteAllVersions(issueId).subscribe();
                notifyIssueState(issueId, IssueState.UNAVAILABLE);
            } else {
                int version = issue.getVersion();
                // The state is pushed first, then the failed leftovers of other versions are
                // purged.
                updateStateForVersion(issueId, version);
                removeOutdatedVersions(issueId, version);
            }
        }
    }

    private void updateStateForVersion(String packageId, int version) {
        ContentPackageState packageState = contentManager.getPackageState(packageId, version);

        // Mirrors getIssueState, but notifies listeners instead of returning; only UNAVAILABLE
        // consults other versions, and states not listed send nothing.
        switch (packageState) {
            case DOWNLOAD_QUEUED:
                notifyIssueState(packageId, IssueState.DOWNLOAD_QUEUED);
                break;
            case DOWNLOAD_IN_PROGRESS:
                notifyIssueState(packageId, IssueState.DOWNLOADING);
                break;
            case DOWNLOAD_POST_PROCESSING:
                notifyIssueState(packageId, IssueState.POST_PROCESSING);
                break;
            case DOWNLOAD_COMPLETE:
                notifyIssueState(packageId, IssueState.CURRENT);
                break;
            case DOWNLOAD_FAILED:
                notifyIssueState(packageId, IssueState.DOWNLOAD_FAILED);
                break;
            case DOWNLOAD_CANCELLED:
                notifyIssueState(packageId, IssueState.DOWNLOAD_CANCELLED);
                break;
            case INCOMPLETE:
                notifyIssueState(packageId, IssueState.DOWNLOAD_CANCELLED);
                break;
            case UNAVAILABLE:
                // the version in the store is not the one we are looking for
                if (contentManager.getVersionsInState(packageId, ContentPackageState.DOWNLOAD_COMPLETE).isEmpty()) {
                    notifyIssueState(packageId, IssueState.UNAVAILABLE);
                } else {
                    // we just assume that the one we want has not been downloaded as of yet
                    notifyIssueState(packageId, IssueState.OUTDATED);
                }
                break;
            default:
                // Ignore all other cases
                break;
        }
    }

    private void removeOutdatedVersions(String packageId, int version) {
        Set<Integer> versions = contentManager.getVersions(packageId);
        if (!versions.isEmpty()) {
            for (Integer existingVersion : versions) {
                // Versions other than the current one are deleted only when INCOMPLETE,
                // DOWNLOAD_FAILED or DOWNLOAD_CANCELLED; completed older versions stay. For
                // current v5 with v3 complete and v4 failed, only v4 is deleted.
                if (existingVersion != version) {
                    ContentPackageState outdatedState = contentManager.getPackageState(packageId, existingVersion);
                    if (outdatedState == ContentPackageState.INCOMPLETE
                            || outdatedState == ContentPackageState.DOWNLOAD_FAILED
                            || outdatedState == ContentPackageState.DOWNLOAD_CANCELLED) {
                        // Fire-and-forget deletion; the loop does not wait for it.
                        contentManager.deleteVersion(packageId, existingVersion, false).subscribe();
                    }
                }
            }
        }
    }

    private void notifyIssueState(final String packageId, final IssueState issueState) {
        // The snapshot is taken at call time, so a listener added after this call does not receive
        // this event even though delivery happens later.
        final Set<IssueStateListener> internalListeners = new HashSet<>(issueStateListeners);

        // Listeners always run on the Android main thread, after the calling method has returned.
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            for (final IssueStateListener listener : internalListeners) {
                listener.onIssueStateChanged(packageId, issueState);
            }
        });
    }

    private ContentPackage createContentPackage(final IssueInfo issue) {
        final String packageId = issue.getId();
        ContentPackage.Builder builder = ContentPackage.builder()
                                                       .setPackageId(packageId)
                                                       .setDisplayName(issue.getDisplayName())
                                                       .setVersion(issue.getVersion())
                                                       .setHighPriority(KioskIssueLookup.isHighPriority(issue));
        final List<IssueContent> contents = issue.getContents();
        ArrayList<IssueContent> sorted = new ArrayList<>(contents);
        // Orders contents by priority, highest first; priorities 1, 5, 3 become 5, 3, 1, and equal
        // priorities keep their order because the sort is stable.
        Collections.sort(sorted, (lhs, rhs) -> {
            int lhsPriority = lhs.getPriority();
            int rhsPriority = rhs.getPriority();

            if (lhsPriority < rhsPriority) {
                return 1;
            } else if (lhsPriority == rhsPriority) {
                return 0;
            }

            return -1;
        });
        final List<AddOnContent> addOnContents = issue.getAddOnContents();
        final List<IssueContent> allContents = new ArrayList<>();

        allContents.addAll(sorted);
        // Add-ons are appended after the sorted contents in their own order, without sorting.
        allContents.addAll(addOnContents);

        for (IssueContent content : allContents) {
            Uri uri = uriFor(issue, content);
            PackageContent packageContent = PackageContent.builder()
                    .setPackageId(content.getId())
                    .setUri(uri.toString())
                    .setExpectedSize(content.getContentLength())
                    .setFileName(content.getFileName()).build();
            builder.addPackageContent(packageContent);
        }

        return builder.build();
    }

    private Uri uriFor(final IssueInfo issue, final IssueContent content) {
        return uriProvider.getUri(issue, content);
    }

    /*
     * Background task to take care of old, unused versions of packages
     */

    private static class ObsoleteVersionCleaner extends BackgroundTask {

        /**
         * Shared with the outer manager, which performs the deletions.
         */
        private final ContentManager contentManager;

        /**
         * The package whose completion triggered this cleanup; its version is the one kept.
         */
        private final ContentPackage downloadedPackage;

        /**
         * Runs the cleanup when the task executes; it always returns null.
         */
        @Override
        public Object call() throws Exception {
            return removeObsoleteVersions();
        }

        ObsoleteVersionCleaner(ContentManager contentManager, ContentPackage downloadedPackage) {
            this.contentManager = contentManager;
            this.downloadedPackage = downloadedPackage;
        }

        public Void removeObsoleteVersions() throws Exception {
            String packageId = downloadedPackage.getId();
            Set<Integer> versions = contentManager.getVersions(packageId);
            int downloadedVersion = downloadedPackage.getVersion();

            if (!Iterables.isEmpty(versions)) {
                // The just-completed version is removed from the set so it is not deleted; for
                // versions {2, 3, 4} with 4 downloaded, 2 and 3 are deleted one after another.
                versions.remove(downloadedVersion);

                for (Integer obsoleteVersion : versions) {
                    // Waits for each deletion before starting the next one.
                    contentManager.deleteVersion(packageId, obsoleteVersion, true).blockingAwait();
                }
            }

            return null;
        }
    }
}
