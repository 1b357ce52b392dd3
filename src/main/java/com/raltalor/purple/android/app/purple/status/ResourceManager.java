/*
 * Keeps a folder of downloadable resources under the app's files directory current, and serves
 * localized files from it and fonts from the APK assets. Each subscription to update compares
 * three dates and picks one path: the remote date from the app config, the shipped archive date
 * from a string resource, and the last extracted date stored in preferences. Paths either download
 * the remote archive, unpack the shipped resources.zip asset, unpack default_resources.zip, or do
 * nothing. Each unpacking path runs a ResourcesExtractor task whose listener callbacks are bridged
 * into an Observable by EmitterListener. The updating flag turns overlapping update calls into
 * empty streams until the running path terminates, and registered listeners hear about each
 * success or failure.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.AppStatusProvider;
import com.raltalor.purple.android.app.MemoryCache;
import com.raltalor.purple.android.app.ResourceProvider;
import com.raltalor.purple.android.app.ResourceProvider.ResourceListener;
import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.config.AppConfigProvider;
import com.raltalor.purple.android.commons.BackgroundTask;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.preferences.Preferences;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager implements ResourceProvider, AppStatusProvider {

    private static final Logger logger = LoggerFactory.getLogger(ResourceManager.class);

    private final Context context;

    /**
     * Registered listeners only; the EmitterListener instances that bridge tasks into streams are
     * never added here.
     */
    private final Set<ResourceListener> listeners;

    /**
     * Set by update when it picks a path and cleared by that path's doOnTerminate; while true,
     * update returns an empty stream.
     */
    private final AtomicBoolean updating = new AtomicBoolean();

    private final Preferences preferences;

    private final Resources resources;

    private final AssetManager assets;

    /**
     * Loaded fonts keyed by the name passed to getTypeface.
     */
    private final MemoryCache<Typeface> typefaceCache;

    /**
     * Names whose .ttf and .otf assets both failed to load, so those assets are not probed again.
     */
    private final Set<String> missingFonts = new HashSet<>();

    private final AppConfigProvider appConfigProvider;

    /**
     * Used only to turn the configured resources URL into the full download URL.
     */
    private final AppContext urlBuilder;

    private final ConnectivityMonitor connectivity;

    public ResourceManager(Application context, Preferences preferences, AppConfigProvider appConfigProvider, AppContext urlBuilder, ConnectivityMonitor connectivity) {
        this.context = context;
        this.preferences = preferences;
        this.appConfigProvider = appConfigProvider;
        this.urlBuilder = urlBuilder;
        this.connectivity = connectivity;
        resources = context.getResources();
        listeners = new CopyOnWriteArraySet<>();
        typefaceCache = new MemoryCache<>();
        assets = context.getAssets();
    }

    /**
     * The decision runs inside defer, so the dates are read at each subscription rather than when
     * update is called. Example: remote 200, extracted 150, shipped 100 gives a download; remote
     * 120, extracted 150, shipped 100 gives the up-to-date branch.
     */
    public Observable<ResourceResult> update(final boolean manualTrigger) {

        return Observable.defer(() -> {
            Observable<ResourceResult> observable;
            logger.debug("update -> start");
            // Atomic test-and-set, so of two overlapping subscriptions only one runs a path.
            if (updating.compareAndSet(false, true)) {
                long sharedFileDate = getLastModified();

                // -1 means nothing was extracted yet, so any shipped date of 0 or more counts as
                // newer.
                long extractedDate = preferences.getLong("DYNAMIC_RESOURCES_LAST_MODIFIED", -1L);
                boolean shippedResourcesAvailable = hasShippedResources();
                if (connectivity.isConnected()) {
                    final AppConfig appConfig = appConfigProvider.getAppConfig();
                    if (appConfig != null) {
                        long resourcesRemoteLastModified = appConfig.getResourcesLastModified();
                        // A remote date of 0 means no resources online, and the default archive
                        // replaces whatever is unpacked.
                        if (resourcesRemoteLastModified == 0) {
                            logger.debug("update -> online and no resources online -> delete local");
                            observable = extractDefault();
                        } else if (resourcesRemoteLastModified > extractedDate && resourcesRemoteLastModified > sharedFileDate) {
                            logger.debug("update -> online and remote newer than local (shipped + extracted), {} vs {}", resourcesRemoteLastModified, sharedFileDate);
                            observable = downloadLatest();
                        } else if (shippedResourcesAvailable && sharedFileDate > extractedDate) {
                            logger.debug("update -> online and shipped is newer than local, {} vs {}", sharedFileDate, extractedDate);
                            observable = extractShipped();
                        } else {
                            logger.debug("update -> online and up-to-date");
                            // Nothing to unpack; the flag is still cleared on terminate and
                            // listeners get the caller's manualTrigger, while every unpacking path
                            // reports true.
                            observable = Observable.just(ResourceResult.success())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnTerminate(() -> {
                                        updating.set(false);
                                        notifyUpdated(manualTrigger);
                                    });
                        }
                    } else {
                        if (shippedResourcesAvailable && sharedFileDate > extractedDate) {
                            logger.debug("update -> online, no app config but not up-to-date");
                            observable = extractShipped();
                        } else {
                            logger.debug("update -> online, no app config and up-to-date");
                            observable = Observable.just(ResourceResult.success())
                                    .doOnTerminate(() -> {
                                        logger.debug("update -> finished update");
                                        updating.set(false);
                                        notifyUpdated(manualTrigger);
                                    });
                        }
                    }
                } else {
                    if (shippedResourcesAvailable && sharedFileDate > extractedDate) {
                        logger.debug("update -> offline and updates");
                        observable = extractShipped();
                    } else {
                        logger.debug("update -> offline and no updates");
                        observable = Observable.just(ResourceResult.success())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnTerminate(() -> {
                                    logger.debug("update -> finished update");
                                    updating.set(false);
                                    notifyUpdated(manualTrigger);
                                });
                    }
                }
            } else {
                logger.debug("update -> already updating");
                // Completes without items and without notifying listeners.
                observable = Observable.empty();
            }
            return observable;
        });
    }

    public File getResourcesDir() {
        // The same files/resources directory that ResourcesExtractor replaces.
        File filesDir = context.getFilesDir();
        return new File(filesDir, "resources");
    }

    @Override
    public File getLocalizedFile(String fileName) {
        // Lookup goes from most to least specific. For the default locale de_CH and "terms.html"
        // it tries resources/de_CH/terms.html, then resources/de/terms.html, then
        // resources/default/terms.html, and returns null if none exists or the name is null.
        File localizedFile = null;
        if (fileName != null) {
            File resourcesDir = getResourcesDir();
            Locale locale = Locale.getDefault();
            File localeDir = new File(resourcesDir, locale.toString());
            File defaultFile = new File(localeDir, fileName);
            if (defaultFile.exists()) {
                localizedFile = defaultFile;
            } else {
                String language = locale.getLanguage();
                File languageDir = new File(resourcesDir, language);
                File languageFile = new File(languageDir, fileName);
                if (languageFile.exists()) {
                    localizedFile = languageFile;
                } else {
                    File fileOnDisk = new File(new File(resourcesDir, "default"), fileName);
                    if (fileOnDisk.exists()) {
                        localizedFile = fileOnDisk;
                    }
                }
            }
        }
        return localizedFile;
    }

    @Override
    public Observable<File> getFileAsync(String fileName) {
        // fromCallable may not return null in RxJava 2, so the result is wrapped in an Optional
        // and filtered; a missing file completes without emitting.
        return Observable.fromCallable(() -> Optional.fromNullable(getLocalizedFile(fileName))).filter(Optional::isPresent).map(Optional::get);
    }

    @Override
    public File getFile(String name) {
        return getLocalizedFile(name);
    }

    public boolean hasFile(String name) {
        // True when any of the locale, language or default folders holds the file.
        return getLocalizedFile(name) != null;
    }

    @Override
    public Typeface getTypeface(String fontName) {
        // A font is loaded at most once whether it succeeds or fails; later calls come from one of
        // the two sets.
        if (!typefaceCache.contains(fontName) && !missingFonts.contains(fontName)) {
            // For the name "Title" this probes fonts/Title.ttf and then fonts/Title.otf in the
            // assets.
            String filePath = "fonts".concat(File.separator).concat(fontName);

            Typeface typeface = loadTypeface(filePath + ".ttf");
            if (typeface == null) {
                typeface = loadTypeface(filePath +".otf");
            }
            if (typeface == null) {
                // Recorded as missing, so later calls return null without retrying the assets.
                missingFonts.add(fontName);
                logger.warn("Font '{}' is unavailable", fontName);
                return null;
            }

            typefaceCache.put(fontName, typeface);
        }

        return typefaceCache.get(fontName);
    }

    @Override
    public void addListener(ResourceListener resourceDownloadListener) {
        listeners.add(resourceDownloadListener);
    }

    /**
     * Turns a task's single callback into one item plus completion on an RxJava emitter.
     */
    private static class EmitterListener implements ResourceListener {

        private final ObservableEmitter<ResourceResult> emitter;

        private EmitterListener(ObservableEmitter<ResourceResult> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onSuccess(boolean result) {
            emitter.onNext(ResourceResult.success());
            emitter.onComplete();
        }

        @Override
        public void onError(Exception e) {
            // Failures become a failure item rather than onError, so streams built on this
            // listener do not end in an error.
            emitter.onNext(ResourceResult.failure(e));
            emitter.onComplete();
        }
    }

    private Observable<ResourceResult> downloadLatest() {
        logger.debug("Downloading latest resources");
        // Whatever the branch, the updating flag is cleared once this stream terminates.
        return Observable.defer(() -> {
            logger.debug("downloadLatestResources");
            // The config is read again here because it may have changed since update checked it.
            final AppConfig appConfig = appConfigProvider.getAppConfig();
            if (appConfig != null) {
                    // Set when the download failed and the default archive was unpacked instead.
                    final AtomicBoolean fellBack = new AtomicBoolean();
                    // The task reports through emitterListener, including a fallback default
                    // extraction started by the downloader.
                    return Observable.<ResourceResult>create(emitter -> {
                        EmitterListener emitterListener = new EmitterListener(emitter);
                        final RemoteResourcesDownloader downloadResourcesTask = new RemoteResourcesDownloader(context, urlBuilder, appConfig, emitterListener, fellBack);
                        // Disposing the stream cancels the running download task.
                        emitter.setCancellable(() -> downloadResourcesTask.cancel(false));
                        downloadResourcesTask.execute();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(result -> {
                        // Runs on the main thread because of observeOn; a success also stores a
                        // date and notifies listeners.
                        logger.debug("downloadLatestResources -> finished, success: {}, error: {}", result.isSuccess(), result.getError());
                        if (result.isSuccess()) {
                            // Stores the remote date when the remote archive was unpacked; after the
                            // default-archive fallback the shipped date, as extractDefault does, so
                            // the remote archive is downloaded again.
                            preferences.putLong("DYNAMIC_RESOURCES_LAST_MODIFIED", fellBack.get() ? getLastModified() : appConfig.getResourcesLastModified());
                            notifyUpdated(true);
                        } else {
                            notifyFailed(result.getError());
                        }
                    });
            } else {
                // No config now, so nothing is downloaded, no date is stored and no listener is
                // told.
                return Observable.just(ResourceResult.success());
            }
        }).doOnTerminate(() -> updating.set(false));
    }

    private Observable<ResourceResult> extractShipped() {
        // Unpacks the resources.zip asset; if that fails, ShippedResourcesExtractor falls back to
        // the default archive through the same listener.
        return Observable.<ResourceResult>create(emitter -> {
            logger.debug("extractShippedResources");
            EmitterListener emitterListener = new EmitterListener(emitter);
            final ShippedResourcesExtractor extractShippedTask = new ShippedResourcesExtractor(context, emitterListener);
            emitter.setCancellable(() -> extractShippedTask.cancel(false));
            extractShippedTask.execute();
        }).doOnNext(result -> {
            if (result.isSuccess()) {
                // The shipped date is stored even when the default archive was unpacked as a
                // fallback.
                preferences.putLong("DYNAMIC_RESOURCES_LAST_MODIFIED", getLastModified());
                notifyUpdated(true);
            } else {
                notifyFailed(result.getError());
            }
        }).doOnTerminate(() -> updating.set(false));
    }

    private Observable<ResourceResult> extractDefault() {
        // Unpacks default_resources.zip; reached when the remote date is 0.
        return Observable.<ResourceResult>create(emitter -> {
            logger.debug("extractDefaultResources");
            EmitterListener emitterListener = new EmitterListener(emitter);
            final DefaultResourcesExtractor extractShippedTask = new DefaultResourcesExtractor(context, emitterListener);
            emitter.setCancellable(() -> extractShippedTask.cancel(false));
            extractShippedTask.execute();
        }).doOnNext(result -> {
            if (result.isSuccess()) {
                // Storing the shipped date makes extracted equal shipped, so the shipped archive
                // is not unpacked over the default one until a newer shipped date appears.
                preferences.putLong("DYNAMIC_RESOURCES_LAST_MODIFIED", getLastModified());
                notifyUpdated(true);
            } else {
                notifyFailed(result.getError());
            }
        }).doOnTerminate(() -> updating.set(false));
    }

    private long getLastModified() {
        // Long.valueOf throws NumberFormatException if the string resource is not a decimal
        // number.
        return Long.valueOf(resources.getString(R.string.dynamic_resources_last_modified));
    }

    private boolean hasShippedResources() {
        try {
            // Lists only the root of the assets; an IOException counts as no shipped archive.
            List<String> assets = Arrays.asList(context.getAssets().list(""));
            return assets.contains("resources.zip");
        } catch (IOException e) {
            return false;
        }
    }

    private void notifyUpdated(boolean manualTrigger) {
        // Iterates over a copy, so listeners added during a callback are not called in this round.
        for (ResourceListener resourceUpdateListener : new HashSet<>(listeners)) {
            resourceUpdateListener.onSuccess(manualTrigger);
        }
    }

    private void notifyFailed(Exception e) {
        for (ResourceListener resourceUpdateListener : new HashSet<>(listeners)) {
            resourceUpdateListener.onError(e);
        }
    }

    private Typeface loadTypeface(String filePath) {
        Typeface typeface = null;
        try {
            // createFromAsset throws when the asset is missing or unreadable; any exception is
            // logged and yields null.
            typeface = Typeface.createFromAsset(assets, filePath);
        } catch (Exception e) {
            logger.warn("getTypeface error ({}) {}", filePath, e.getMessage());
        }
        return typeface;
    }

    /**
     * instead of extracting a local archive ({@link ShippedResourcesExtractor} or
     * {@link DefaultResourcesExtractor}) this task will download an archive from a remote
     * location before extracting it.
     */
    private static class RemoteResourcesDownloader extends ResourcesExtractor {
        private final AppContext urlBuilder;
        private final AppConfig config;
        /**
         * Shared with downloadLatest, which reads it when the success item arrives.
         */
        private final AtomicBoolean fellBack;

        private RemoteResourcesDownloader(Context context, AppContext urlBuilder, AppConfig config, ResourceListener listener, AtomicBoolean fellBack) {
            super(context, listener);
            this.urlBuilder = urlBuilder;
            this.config = config;
            this.fellBack = fellBack;
        }

        @Override
        protected InputStream openStream() throws IOException {
            // A new client per download; execute() blocks the thread the task runs on.
            OkHttpClient client = new OkHttpClient();
            final String url = urlBuilder.forUrl(config.getResourcesUrl()).build().toString();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            return client.newCall(request).execute().body().byteStream();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Set before the default extraction starts, so the flag is already true when that
            // extraction's success reaches downloadLatest. The download error itself is not passed
            // to the listener; only the default extraction's outcome is.
            fellBack.set(true);
            new DefaultResourcesExtractor(context, listener).execute();
        }
    }

    private static class ShippedResourcesExtractor extends ResourcesExtractor {

        private ShippedResourcesExtractor(Context context, ResourceListener listener) {
            super(context, listener);
        }

        @Override
        protected InputStream openStream() throws IOException {
            return context.getAssets().open("resources.zip");
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // A failed shipped extraction falls back to the default archive and reports nothing
            // itself.
            new DefaultResourcesExtractor(context, listener).execute();
        }
    }

    private static class DefaultResourcesExtractor extends ResourcesExtractor {

        private DefaultResourcesExtractor(Context context, ResourceListener listener) {
            super(context, listener);
        }

        @Override
        protected InputStream openStream() throws IOException {
            // Keeps the base onException, so a failure here goes to the listener and ends the
            // fallback chain.
            return context.getAssets().open("default_resources.zip");
        }
    }

    /**
     * Shared extraction steps: copy the stream to files/resources.zip, unpack it into
     * resources_temp, then swap that directory in as resources. Subclasses choose the source and
     * may reroute failures.
     */
    private static abstract class ResourcesExtractor extends BackgroundTask<Void> {

        protected final Context context;

        protected final ResourceListener listener;

        ResourcesExtractor(Context context, ResourceListener listener) {
            super();
            this.context = context;
            this.listener = listener;
        }

        @Override
        public final Void call() throws Exception {
            try {
                final File filesDir = context.getFilesDir();

                final File zipFile = new File(filesDir, "resources.zip");

                final File tmpDir = new File(filesDir, "resources_temp");

                InputStream stream = null;
                BufferedOutputStream output = null;
                try {
                    stream = openStream();
                    output = new BufferedOutputStream(new FileOutputStream(zipFile));
                    IOUtils.copy(stream, output);
                } catch (IOException e) {
                    // Wrapped here and again below, so every IO failure reaches onException as the
                    // outer "Resources update failed" exception.
                    throw new IOException(e);
                } finally {
                    IOUtils.closeQuietly(stream);
                    // Flushed and closed even when the copy failed, so a partly written archive is
                    // still released.
                    if (output != null) {
                        try {
                            output.flush();
                        } finally {
                            output.close();
                        }
                    }
                }

                // Leftovers from an earlier interrupted run are removed so extraction starts from
                // an empty directory.
                if (tmpDir.exists()) {
                    FileUtils.deleteDirectory(tmpDir);
                }
                if (!tmpDir.mkdirs()) {
                    throw new IOException("Could not create temp resourcesDir");
                }
                // Unpacking into the temp directory first leaves the current resources directory
                // in place if extraction fails.
                new net.lingala.zip4j.core.ZipFile(zipFile).extractAll(tmpDir.getAbsolutePath());

                final File resourcesDir = new File(filesDir, "resources");
                // renameTo will not replace an existing non-empty directory, so the old resources
                // are deleted just before the move.
                if (resourcesDir.exists()) {
                    FileUtils.deleteDirectory(resourcesDir);
                }
                if (!tmpDir.renameTo(resourcesDir)) {
                    throw new IOException("Could not move new reosurces to final destination");
                }
                return null;
            } catch (IOException e) {
                throw new Exception("Resources update failed", e);
            }
        }

        protected abstract InputStream openStream() throws IOException;

        @Override
        protected final void onResult(Void result) throws Exception {
            // Always reports true, whatever the trigger of the update.
            listener.onSuccess(true);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Not final, so subclasses can start a fallback extraction instead of reporting the
            // error.
            listener.onError(e);
        }
    }

}
