/*
 * Runs content package downloads inside a bound Android service. enqueueDownload files a
 * DownloadTask in one of two id-keyed queue maps and on one of two two-thread pools, chosen by
 * package priority. When the task runs it moves itself into activeDownloads, fetches each package
 * content file in turn and, on success, queues a PostProcessTask on a single-thread executor that
 * unpacks the package and records its files. Listeners registered through addListener receive
 * every state change through one dispatcher. A WiFi lock and a partial wake lock are taken as
 * tasks start and given back through releaseUnusedLocks, and onCreate must run first because it
 * builds the executors, the store and the HTTP client.
 */
package com.raltalor.purple.android.content.manager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.os.CancellationSignal;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.raltalor.purple.android.commons.BackgroundTask;
import com.raltalor.purple.android.commons.CallableAsyncTask;
import com.raltalor.purple.android.commons.ConnectivityListener;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.NetworkType;
import com.raltalor.purple.android.commons.connectivity.ConnectivityChecker;
import com.raltalor.purple.android.commons.network.TaggingSocketFactory;
import com.raltalor.purple.android.content.CompositeDownloadListener;
import com.raltalor.purple.android.content.ContentIOException;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.DownloadListener;
import com.raltalor.purple.android.content.ForbiddenException;
import com.raltalor.purple.android.content.InsufficientSpaceException;
import com.raltalor.purple.android.content.PackageContent;
import com.raltalor.purple.android.content.PackageException;
import com.raltalor.purple.android.content.PackageUnpacker;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidDownloadService extends Service implements ConnectivityListener, DownloadController {

    static final Logger LOG = LoggerFactory.getLogger(AndroidDownloadService.class);

    /**
     * The wake lock is acquired with this timeout, so the system drops it after two hours even if
     * a task is still running.
     */
    private static final long wakeLockTimeoutMillis = TimeUnit.HOURS.toMillis(2);

    /**
     * Creates and returns an {@link Intent} to start the service.
     *
     * @param context the context to create the intent with
     * @return the {@link Intent} object
     */
    public static Intent createStartIntent(final Context context) {
        // Explicit intent that targets this service class within the given context's package.
        return new Intent(context, AndroidDownloadService.class);
    }

    /**
     * Fixed pool of two threads for normal packages: at most two such downloads run at once, and
     * the rest wait in the executor while their tasks sit in queuedDownloads.
     */
    private ExecutorService downloadExecutor;

    /**
     * A separate two-thread pool, so high-priority packages never wait behind normal ones.
     */
    private ExecutorService priorityDownloadExecutor;

    /**
     * Post-processing tasks are given this single-thread executor, so unpacking runs one package
     * at a time.
     */
    private ExecutorService postProcessExecutor;

    /**
     * Handed to clients in onBind; they reach this instance through ServiceBinder.getService().
     */
    private final IBinder binder = new ServiceBinder(this);

    private PowerManager powerManager;

    private WifiManager wifiManager;

    private ConnectivityManager connectivityManager;

    /**
     * Supplies the unpacker and the free space for a storage path, and saves the file list after
     * post-processing.
     */
    ContentPackageStore contentPackageStore;

    private CompositeDownloadListener listenerRegistry;

    /**
     * Wraps listenerRegistry; every task reports through this object, so adding or removing a
     * listener also affects tasks already running.
     */
    DownloadListener contentPackageCallbacks;

    private ConnectivityMonitor networkMonitor;

    /**
     * Normal tasks that are enqueued but not yet started; an entry leaves in DownloadTask.call()
     * or when cancelDownload removes it.
     */
    final Map<String, DownloadTask> queuedDownloads = new ConcurrentHashMap<>();

    final Map<String, DownloadTask> queuedPriorityDownloads = new ConcurrentHashMap<>();

    /**
     * Tasks from the moment call() passes its cancellation check until onCancelled or onFinally
     * removes them.
     */
    final Map<String, DownloadTask> activeDownloads = new ConcurrentHashMap<>();

    /**
     * Filled by DownloadTask.onSuccess and emptied by PostProcessTask.onPreExecute, which moves
     * the entry to activePostProcessing.
     */
    final Map<String, PostProcessTask> queuedPostProcessing = new ConcurrentHashMap<>();

    final Map<String, PostProcessTask> activePostProcessing = new ConcurrentHashMap<>();

    private WifiManager.WifiLock wifiLock;

    private PowerManager.WakeLock wakeLock;

    /**
     * Download tasks between onPreExecute and their onFinally or onCancelled. The shared locks are
     * kept while any is pending.
     */
    private int pendingDownloads;

    /**
     * One client shared by all downloads, so its connection pool and settings are shared as well.
     */
    OkHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // The factory names the threads "DownloadThread #1" and "DownloadThread #2" and gives them
        // minimum priority.
        downloadExecutor = Executors.newFixedThreadPool(2, new NumberedThreadFactory("DownloadThread"));
        priorityDownloadExecutor = Executors.newFixedThreadPool(2, new NumberedThreadFactory("PriorityDownloadThread"));
        postProcessExecutor = Executors.newSingleThreadExecutor();

        Context applicationContext = getApplicationContext();
        powerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
        wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        contentPackageStore = ContentPackageStore.getInstance(getApplication());

        listenerRegistry = new CompositeDownloadListener();
        contentPackageCallbacks = new CallbackDispatcher(listenerRegistry);
        // This service registers itself for network events, and onDestroy unregisters it.
        networkMonitor = new ConnectivityChecker(this, connectivityManager);
        networkMonitor.addListener(this);

        // The debug_build boolean resource decides the HTTP logging level below.
        boolean debugBuild = getApplication().getResources().getBoolean(AppResourceIds.ResourceIntegers.debug_build);

        // Headers are logged only in debug builds, never bodies; sockets come from
        // TaggingSocketFactory.
        httpClient = new OkHttpClient.Builder().addNetworkInterceptor(new HttpLoggingInterceptor()
                .setLevel(debugBuild ? HttpLoggingInterceptor.Level.HEADERS : HttpLoggingInterceptor.Level.NONE))
                .socketFactory(new TaggingSocketFactory()).build();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // the system does not restart the service after killing it
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes Android call onRebind, rather than onBind, when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        // shutdown lets tasks already submitted finish but accepts no new ones; the locks are
        // released at once whatever those tasks still do.
        downloadExecutor.shutdown();
        priorityDownloadExecutor.shutdown();
        postProcessExecutor.shutdown();
        networkMonitor.removeListener(this);
        releaseWakeLock();
        releaseWifiLock();
        super.onDestroy();
    }

    /**
     * Enqueue a new download of a {@link ContentPackage} to a download queue.
     *
     * @param storagePath    the {@link StoragePath} to store data
     * @param contentPackage {@link ContentPackage} to be downloaded
     */
    @Override
    public void enqueueDownload(final StoragePath storagePath, final ContentPackage contentPackage) {
        // isPackageActive looks at both queued maps and activeDownloads.
        if (isPackageActive(contentPackage)) {
            // A package that is queued or downloading is skipped. A package that is only in
            // post-processing is not in these maps, so it can be enqueued again.
            LOG.warn("Ignoring download request for content package {}", contentPackage);
            return;
        }

        final String identifier = contentPackage.getId();

        // The unpacker is taken from the store now and passed on to the PostProcessTask after the
        // download.
        final DownloadTask downloadTask = new DownloadTask(storagePath, contentPackage, contentPackageStore.getPackageUnpacker());
        ExecutorService executor;
        // High-priority packages go to the other map and pool; the map must match because call()
        // removes the task from both maps.
        if (contentPackage.isHighPriority()) {
            queuedPriorityDownloads.put(identifier, downloadTask);
            executor = priorityDownloadExecutor;
        } else {
            queuedDownloads.put(identifier, downloadTask);
            executor = downloadExecutor;
        }
        // Listeners see the package as waiting before any pool thread picks the task up.
        contentPackageCallbacks.onPaused(contentPackage);
        // Must come after the put above, because call() throws IllegalStateException when neither
        // queue map holds this exact task.
        downloadTask.executeOnExecutor(executor);
    }

    /**
     * Cancels a download that is currently in progress or a download task that was queued for
     * later execution.
     *
     * @param identifier id of the {@link ContentPackage} to cancel the download for
     */
    @Override
    public void cancelDownload(final String identifier) {
        // Only downloads are cancelled; a package that has reached post-processing is in none of
        // the three maps and gets only the warning.
        if (!isDownloadActive(identifier)) {
            LOG.warn("Cannot stop download for {}: no download running", identifier);
        } else if (activeDownloads.containsKey(identifier)) {
            LOG.debug("Cancel running download for {}", identifier);
            final DownloadTask downloadTask = activeDownloads.get(identifier);
            // A running task keeps its entry here; onCancelled or onFinally removes it once call()
            // has noticed the signal.
            downloadTask.cancelDownload();
        } else if (queuedDownloads.containsKey(identifier) || queuedPriorityDownloads.containsKey(identifier)) {
            LOG.debug("Cancel queued download for {}", identifier);
            // A queued task is removed from its map right away and reported to listeners as
            // removed.
            final DownloadTask downloadTask = queuedDownloads.containsKey(identifier)
                    ? queuedDownloads.remove(identifier) : queuedPriorityDownloads.remove(identifier);
            downloadTask.cancelDownload();
            contentPackageCallbacks.onRemoved(downloadTask.contentPackage);
        } else {
            LOG.warn("No active download or queued post-processing found for content package with id {}", identifier);
            if (activePostProcessing.containsKey(identifier)) {
                LOG.warn("Active post-processing action found for content package with id {}, not cancelling", identifier);
            }
        }
    }

    @Override
    public void addListener(final DownloadListener listener) {
        listenerRegistry.addListener(listener);
    }

    @Override
    public void removeListener(final DownloadListener listener) {
        listenerRegistry.removeListener(listener);
    }

    /**
     * Cancels all queued and running downloads.
     */
    @Override
    public void stopAllDownloads() {
        LOG.debug("stopAllDownloads");
        // The ids are copied first because cancelDownload removes entries from the queued maps
        // during the loop.
        Set<String> queuedDownloadIds = new LinkedHashSet<>(queuedDownloads.keySet());
        // Queued ids are cancelled before running ones, so a queued task cannot start while the
        // running ones are being stopped.
        queuedDownloadIds.addAll(queuedPriorityDownloads.keySet());
        for (String queuedDownloadId : queuedDownloadIds) {
            cancelDownload(queuedDownloadId);
        }
        // This copy is made after the queued cancels, and these entries stay in the map until each
        // task's callback removes them.
        Set<String> runningDownloadIds = new LinkedHashSet<>(activeDownloads.keySet());
        for (String runningDownloadId : runningDownloadIds) {
            cancelDownload(runningDownloadId);
        }
    }

    @Override
    public void onNetworkChanged(final NetworkType networkType) {

    }

    @Override
    public void onOffline() {

    }

    private boolean isPackageActive(final ContentPackage contentPackage) {
        return isDownloadActive(contentPackage.getId());
    }

    private boolean isDownloadActive(final String identifier) {
        return queuedDownloads.containsKey(identifier) || queuedPriorityDownloads.containsKey(identifier)
                || activeDownloads.containsKey(identifier);
    }

    /**
     * Each started download adds one to pendingDownloads, while only the first one creates and
     * acquires the high-performance WiFi lock. For example, two downloads starting give a count of
     * 2 and one lock. The synchronized methods keep the counter and the lock field consistent
     * across threads.
     */
    synchronized void acquireWifiLock() {
        pendingDownloads++;
        if (wifiLock == null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "ContentPackageDownloadTaskWifiLock");
            wifiLock.acquire();
        }
    }

    /**
     * Does not touch pendingDownloads; it is called from releaseUnusedLocks and from onDestroy,
     * and it logs a failing release instead of throwing.
     */
    synchronized void releaseWifiLock() {
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                try {
                    wifiLock.release();
                } catch (Exception e) {
                    LOG.warn("Error releasing wifi lock: {}", e.getMessage());
                }
            }
            // allow the next download to acquire a new lock
            wifiLock = null;
        }
    }

    /**
     * Not counted: download and post-processing tasks both call this, and calls made while a lock
     * exists do nothing.
     */
    synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Purple:AndroidDownloadServiceWakeLock");
            wakeLock.acquire(wakeLockTimeoutMillis);
        }
    }

    synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (Exception e) {
                    LOG.warn("Error releasing wake lock: {}", e.getMessage());
                }
            }
            // allow the next task to acquire a new lock
            wakeLock = null;
        }
    }

    /**
     * Counts the downloads that ended, then releases the locks that no task needs any more: the
     * WiFi lock once no download is pending, the wake lock once no package waits for or is in
     * post-processing either.
     */
    synchronized void releaseUnusedLocks(final int endedDownloads) {
        // Downloads pass 1 to match their acquireWifiLock, while post-processing passes 0 and only
        // rechecks. Example: a download succeeds, onSuccess queues its PostProcessTask, and
        // onFinally brings the count from 1 to 0. The WiFi lock is released, but
        // queuedPostProcessing is not empty, so the wake lock stays until the PostProcessTask's
        // onFinally calls this again.
        pendingDownloads -= endedDownloads;
        if (pendingDownloads == 0) {
            releaseWifiLock();
            if (queuedPostProcessing.isEmpty() && activePostProcessing.isEmpty()) {
                releaseWakeLock();
            }
        }
    }

    /**
     * Gives bound clients the service only through the DownloadController interface.
     */
    public static class ServiceBinder extends Binder {

        private final DownloadController service;

        public ServiceBinder(final DownloadController service) {
            this.service = service;
        }

        public DownloadController getService() {
            return service;
        }

    }

    /**
     * Task used for downloading and saving packages.
     *
     */
    private class DownloadTask extends CallableAsyncTask<Long> {

        protected final long contentSize;

        private final StoragePath storagePath;

        private final PackageUnpacker postProcessor;

        /**
         * Passed to the FileDownloader and checked between files, so cancelDownload can stop a
         * transfer in progress.
         */
        private final CancellationSignal cancellationSignal;

        private final ContentPackage contentPackage;

        /**
         * Set once call() gets past its cancellation check; onCancelled uses it to report the
         * package as removed or as interrupted.
         */
        private boolean started;

        /**
         * Sums the bytes of all files downloaded so far, including partial ones, and is what
         * call() returns.
         */
        private long downloadedBytes;

        protected DownloadTask(final StoragePath storagePath, final ContentPackage contentPackage, final PackageUnpacker postProcessor) {
            cancellationSignal = new CancellationSignal();
            this.storagePath = storagePath;
            this.contentPackage = contentPackage;
            this.postProcessor = postProcessor;
            contentSize = contentPackage.getTotalSize();
        }

        @Override
        protected void onPreExecute() {
            LOG.debug("onPreExecute contentPackage={}", contentPackage);
            // Each onPreExecute is matched by exactly one releaseUnusedLocks(1), either in
            // onCancelled or in onFinally.
            acquireWakeLock();
            acquireWifiLock();
        }

        /**
         * Downloads ContentPackage to local file system.
         *
         * @return the number of downloaded bytes
         * @throws Exception Exception during download
         */
        @Override
        public Long call() throws Exception {
            final String id = contentPackage.getId();
            // The task must be in exactly one queue map under its id. Finding another instance, or
            // none, for example after cancelDownload already removed it, throws
            // IllegalStateException.
            final DownloadTask downloadTask = queuedDownloads.remove(id);
            if (downloadTask != null && downloadTask != DownloadTask.this) {
                throw new IllegalStateException("Queued task is not the current task");
            }
            final DownloadTask priorityDownloadTask = queuedPriorityDownloads.remove(id);
            if (priorityDownloadTask != null && priorityDownloadTask != DownloadTask.this) {
                throw new IllegalStateException("Queued task is not the current task");
            }
            if (downloadTask == null && priorityDownloadTask == null) {
                throw new IllegalStateException("No queued task found");
            }

            // A task cancelled before this point returns 0 without entering activeDownloads or
            // reporting a start.
            if (!cancellationSignal.isCanceled()) {
                started = true;
                // From here on, cancelDownload finds the task in activeDownloads and only signals
                // it.
                activeDownloads.put(id, this);
                contentPackageCallbacks.onStarted(contentPackage);

                // Free space must be 2.1 times the package size; for example, a 100,000,000-byte
                // package needs 210,000,000 free bytes or the download fails before any file is
                // fetched.
                long requiredSpace = (long) (contentPackage.getTotalSize() * 2.1);
                long availableSpace = contentPackageStore.getAvailableSpace(storagePath).get();

                if (requiredSpace > availableSpace) {
                    throw new InsufficientSpaceException(requiredSpace, availableSpace);
                }

                LOG.debug("call contentPackage={}", contentPackage);

                downloadedBytes = 0;

                // One progress object covers the whole package, so percent and remaining time
                // refer to the total size rather than to a single file.
                DownloadProgress progress = new DownloadProgress(contentPackage.getTotalSize());
                FileDownloader fileDownloader = new FileDownloader(httpClient, progress,
                        (percent, bytesPerSecond, remainingSeconds) ->
                                contentPackageCallbacks.onDownloadProgress(contentPackage, percent, bytesPerSecond, remainingSeconds));

                // Files are fetched one after another in the listed order. A cancel stops the loop
                // after the current file, and a failed file throws out of call() and leaves the
                // remaining files unfetched.
                for (final PackageContent packageContent : contentPackage.getPackageContents()) {
                    LOG.debug("PackageContent download started for {}", packageContent);

                    downloadContentFile(fileDownloader, contentPackage, packageContent, cancellationSignal);
                    if (cancellationSignal.isCanceled()) {
                        LOG.debug("PackageContent download cancelled for {}", packageContent);
                        break;
                    } else {
                        LOG.debug("PackageContent download finished for {}", packageContent);
                    }
                }

                LOG.debug("call returns");
            }
            return downloadedBytes;
        }

        @Override
        protected void onResult(final Long result) {
            // A normal return of call() ends up in onSuccess, which starts post-processing.
            onSuccess(result);
        }

        /**
         * On success starts packages post processor,
         * and notifies caller via listener.
         *
         * @param downloadedBytesCount data downloaded from all URLs specified in content package
         */
        protected void onSuccess(final Long downloadedBytesCount) {
            LOG.debug("onSuccess[downloadedBytesCount={}] contentPackage={}", downloadedBytesCount, contentPackage);

            // Put into the map before execute(), because onPreExecute requires this exact
            // instance in queuedPostProcessing.
            final PostProcessTask postProcessTask = new PostProcessTask(storagePath, contentPackage, postProcessor);
            queuedPostProcessing.put(contentPackage.getId(), postProcessTask);
            postProcessTask.setExecutor(postProcessExecutor)
                    .execute();

            contentPackageCallbacks.onPostProcessingProgress(contentPackage, 0, 0, contentPackage.getTotalSize());
        }

        @Override
        protected void logError(final Exception e) throws RuntimeException {
            LOG.error("Error during download of contentPackage {}: {}", contentPackage, e.getMessage(), e);
            contentPackageCallbacks.onError(contentPackage, new PackageException(e));
        }

        @Override
        protected void onCancelled() {
            LOG.debug("onCancelled[mDownloadedByteCount={}] mContentPackage={}", downloadedBytes, contentPackage);
            activeDownloads.remove(contentPackage.getId());
            if (!started) {
                contentPackageCallbacks.onRemoved(contentPackage);
            } else {
                // Percent uses the bytes fetched so far against the package total; for example, 30
                // of 120 bytes gives 25.
                contentPackageCallbacks.onInterrupted(contentPackage, calculatePercent(downloadedBytes, contentPackage.getTotalSize()));
            }
            // Balances the increment from onPreExecute, so the WiFi lock can be released when this
            // was the last download.
            releaseUnusedLocks(1);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            LOG.debug("onFinally contentPackage={}", contentPackage);
            activeDownloads.remove(contentPackage.getId());
            // After a success the wake lock is still held here; it covers post-processing too.
            releaseUnusedLocks(1);
        }

        public void cancelDownload() {
            // The signal is what stops a running transfer, because call() and the FileDownloader
            // check it.
            cancellationSignal.cancel();
            cancel(false);
        }

        private int calculatePercent(final long transferredBytes, final long totalBytes) {
            // A total size of 0 would divide by zero, so it gives 0 percent.
            if (totalBytes == 0) {
                return 0;
            }
            // Multiplying before dividing keeps the fraction: 30 * 100 / 120 = 25, whereas 30 /
            // 120 * 100 would be 0.
            return (int) (transferredBytes * 100 / totalBytes);
        }

        private void downloadContentFile(FileDownloader downloader, final ContentPackage contentPackage,
                                         final PackageContent packageContent,
                                         final CancellationSignal cancellationSignal) throws IOException {
            final String contentPackageUrl = packageContent.getUri();
            File contentPackageFolder = storagePath.getPackageFolder(contentPackage);
            // The package folder is created on first use; if it is missing and cannot be made, the
            // download fails with an IOException.
            if (!contentPackageFolder.isDirectory() && !contentPackageFolder.mkdirs()) {
                throw new IOException("Cannot create content package folder: " + contentPackageFolder);
            }
            final File output = new File(contentPackageFolder, packageContent.getFileName());
            // HttpUrl.parse returns null for a malformed URL, and checkNotNull turns that into a
            // NullPointerException before the try, so no file is deleted.
            HttpUrl httpUrl = Preconditions.checkNotNull(HttpUrl.parse(contentPackageUrl));
            try {
                FileDownloader.DownloadResult result = downloader.download(httpUrl, output, packageContent.getExpectedSize(), cancellationSignal);
                // Bytes are added even for a failed or cancelled file, so an interrupted report
                // counts partial data.
                downloadedBytes += result.getDownloadedBytes();

                if (result.isSuccessful()) {
                    LOG.debug("Download successful: {}", result);
                } else if (result.isCancelled()) {
                    LOG.debug("Download cancelled: {}", result);
                } else {
                    LOG.debug("Download failed: {}", result);
                    int code = result.getResponseCode();
                    // Status codes become exceptions: 400 and 404 give FileNotFoundException with
                    // a message such as "404 Not Found", 402 gives ContentIOException, 403 gives
                    // ForbiddenException, and any other code gives a generic IOException.
                    switch (code) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            throw new FileNotFoundException(String.format(Locale.ENGLISH, "%s %s", code, result.getMessage()));
                        case HttpURLConnection.HTTP_PAYMENT_REQUIRED:
                            throw new ContentIOException();
                        case HttpURLConnection.HTTP_FORBIDDEN:
                            throw new ForbiddenException();
                        default:
                            throw new IOException(String.format("Unknown response code: %s %s", code, result.getMessage()));
                    }
                }
            } catch (IOException e) {
                // -1 means the complete file size is unknown
                if (packageContent.getExpectedSize() == -1L) {
                    LOG.warn("Download failed and complete file size is unknown, deleting incomplete download for {}", packageContent);
                    // With a known expected size the partial file stays in place; only downloads
                    // of unknown size are deleted.
                    FileUtils.deleteQuietly(output);
                }
                // Rethrown so the task fails and logError reports it to listeners.
                throw e;
            }
        }
    }

    /**
     * Task used to unpack contentPackage files by post processor.
     *
     */
    private class PostProcessTask extends BackgroundTask<List<File>> {

        final ContentPackage contentPackage;

        private final StoragePath storagePath;

        /**
         * May be null, in which case the files are collected and saved without unpacking.
         */
        private final PackageUnpacker postProcessor;

        @Override
        protected void onResult(final List<File> files) throws Exception {
            onProcessed(files);
        }

        @Override
        public List<File> call() throws Exception {
            return processPackage();
        }

        PostProcessTask(final StoragePath storagePath, final ContentPackage contentPackage,
                        final PackageUnpacker postProcessor) {
            this.storagePath = storagePath;
            this.contentPackage = contentPackage;
            this.postProcessor = postProcessor;
        }

        @Override
        protected void onPreExecute() throws Exception {
            LOG.debug("onPreExecute contentPackage={}", contentPackage);

            // Keeps the device awake while unpacking; if the download's wake lock is still held,
            // this does nothing.
            acquireWakeLock();

            final String id = contentPackage.getId();
            // Removing the entry and comparing it with this task also rejects a missing entry,
            // because null != this.
            final PostProcessTask postProcessTask = queuedPostProcessing.remove(id);
            if (postProcessTask != PostProcessTask.this) {
                throw new IllegalStateException("Queued task is not the current task");
            }
            // Stays active until onFinally, which keeps releaseUnusedLocks from dropping the wake
            // lock in the meantime.
            activePostProcessing.put(id, postProcessTask);
        }

        /**
         * Unpacks content of package and returns list of files after.
         *
         * @return list of unpacked files
         * @throws Exception - exception during process of files in callable
         */
        public List<File> processPackage() throws Exception {
            LOG.debug("call contentPackage={}", contentPackage);

            String id = contentPackage.getId();
            int version = contentPackage.getVersion();
            File packageFolder = storagePath.getPackageFolder(id, version);

            if (postProcessor != null) {
                // The unpacker gets the shared callbacks, so it can report progress to listeners
                // itself.
                postProcessor.unpack(contentPackage, packageFolder, contentPackageCallbacks);
            }

            // The depth-first pre-order walk lists the package folder first and then each entry
            // before its children, so the list holds directories as well as files.
            List<File> files = Lists.newArrayList(Files.fileTraverser().depthFirstPreOrder(packageFolder));
            // The store records every path found in the folder for this package and storage path.
            contentPackageStore.savePackageFiles(storagePath, contentPackage, files);

            return files;
        }

        protected void onProcessed(List<File> files) throws Exception {
            LOG.debug("onSuccess contentPackage={}", contentPackage);
            contentPackageCallbacks.onCompleted(contentPackage);
        }

        @Override
        protected void onException(final Exception e) throws RuntimeException {
            // Unlike download errors, the exception reaches listeners unwrapped.
            LOG.warn("onException[e={}] contentPackage={}", e, contentPackage, e);
            contentPackageCallbacks.onError(contentPackage, e);
        }

        @Override
        protected void onFinally() throws RuntimeException {
            LOG.debug("onFinally contentPackage={}", contentPackage);

            String id = contentPackage.getId();
            // Clears any leftover download entries for the id, then rechecks the locks without
            // changing the download count.
            queuedDownloads.remove(id);
            activeDownloads.remove(id);
            activePostProcessing.remove(id);
            releaseUnusedLocks(0);
        }

    }

}
