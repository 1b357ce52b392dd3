/*
 * Asks the app guard service for this app's status, turns the HTTP outcome into an
 * AppStatusResult, and caches enough in Preferences to answer again without a network. checkStatus
 * is the entry point: it fetches a response when connected, maps it with handleResponse, and
 * otherwise falls back to handleStatusCode. handleStatusCode rebuilds a result from the stored
 * status code, locale, update URL and config JSON. Each result is pushed to a BehaviorSubject
 * exposed by observeStatus and to the listeners. The status code and config JSON are stored per
 * app id, while the locale and update URL keys are shared.
 */
package com.raltalor.purple.android.app.purple.status;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.config.AppStatusConfig;
import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.utils.DeviceUtils;
import com.raltalor.purple.android.commons.ConnectivityMonitor;
import com.raltalor.purple.android.commons.preferences.Preferences;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * The AppStatusManager calls the app guard to check the status of the app and caches the last known status.
 */
public class AppStatusManager {

    private static final Logger LOG = LoggerFactory.getLogger(AppStatusManager.class);

    private static final int HTTP_OK = 200;
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_UPGRADE_REQUIRED = 426;

    private static final String PREF_APP_STATUS_LOCALE = "PREF_APP_STATUS_LOCALE";
    private static final String PREF_APP_STATUS_CODE_PREFIX = "status_";
    private static final String PREF_APP_UPDATE_URL = "update_url";
    private static final String PREF_APP_STATUS_JSON_PREFIX = "app_status_";

    private final Application application;
    private final AppConfig appConfig;
    private final ConnectivityMonitor connectivity;
    private final Preferences preferences;
    private final AppStatusAPI statusApi;
    private final Gson gson;

    /**
     * A concurrent set; notifyListeners iterates a copy of it.
     */
    private final Set<AppStatusListener> listeners;
    /**
     * Keeps the latest result and replays it to each new subscriber of observeStatus; it holds no
     * value until checkStatus first emits.
     */
    private final BehaviorSubject<AppStatusResult> statusSubject = BehaviorSubject.create();

    public AppStatusManager(final Application application, final AppConfig appConfig, final ConnectivityMonitor connectivity, final Preferences preferences, final AppStatusAPI statusApi) {
        this.application = application;
        this.appConfig = appConfig;
        this.connectivity = connectivity;
        this.preferences = preferences;
        this.statusApi = statusApi;
        this.gson = new Gson();
        this.listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Nothing runs until subscription. With a connection the network result is emitted. Without
     * one, fetchStatusResponse is empty and the concatenated handleStatusCode(-1) supplies the
     * stored status instead. take(1) stops after the first item, so the deferred fallback is never
     * subscribed once the network produced a result. Any error, such as an IOException from
     * execute(), also ends in the stored status.
     */
    public Observable<AppStatusResult> checkStatus() {
        return fetchStatusResponse()

                // handle the result
                .flatMap(response -> handleResponse(response))

                // take the result of the response if there is one, otherwise fall back to the stored status
                .concatWith(handleStatusCode(-1))
                .take(1)

                // in case of any errors, fall back to the stored status
                .onErrorResumeNext(handleStatusCode(-1))

                .doOnNext(statusSubject::onNext)
                .doOnNext(this::notifyListeners);
    }

    /**
     * A successful response stores the code, locale and config so later offline calls can replay
     * it. Example: a 426 response stores 426 and uses the error body as the update URL. A 500
     * response goes to handleStatusCode(500), which returns the cached result if one exists,
     * otherwise it stores and reports 500.
     */
    private Observable<AppStatusResult> handleResponse(final Response<AppStatusConfig> response) {
        final int statusCode = response.code();
        Observable<AppStatusResult> result;
        if (response.isSuccessful()) {
            AppStatusConfig statusConfig = response.body();
            saveStatusCode(statusCode);
            saveLocale();
            saveAppConfig(statusConfig);
            result = Observable.just(AppStatusResult.of(statusConfig));
        } else {
            switch (statusCode) {
                case HTTP_UPGRADE_REQUIRED:
                    saveStatusCode(statusCode);
                    try {
                        // The status code is saved before the body is read. If reading fails, the
                        // stored update URL keeps its previous value, or the empty default.
                        String updateUrl = response.errorBody().string();
                        saveUpdateUrl(updateUrl);
                        result = Observable.just(AppStatusResult.updateRequired(updateUrl));
                    } catch (Exception e) {
                        result = Observable.just(AppStatusResult.updateRequired(null));
                    }
                    break;
                case HTTP_FORBIDDEN:
                    saveStatusCode(statusCode);
                    result = Observable.just(AppStatusResult.forbidden());
                    break;
                default:
                    result = handleStatusCode(statusCode);
            }
        }
        return result;
    }

    /**
     * Fetches the app guard response for this app.
     *
     * @return server response as {@link Response} or empty if there is no connection
     */
    public Observable<Response<AppStatusConfig>> fetchStatusResponse() {
        // Connectivity is checked at subscription time, not when the Observable is built.
        // execute() is a blocking call on the subscribing thread.
        return Observable.defer(() -> {
            if (connectivity.isConnected()) {
                return Observable.fromCallable(() -> statusApi.checkAppStatus().execute());
            } else {
                return Observable.empty();
            }
        });
    }

    /**
     * Creates an intent to send the user to the store to let her update the application.
     *
     * @return {@link Intent}
     */
    public Intent getStoreIntent() {
        // Amazon devices get the Amazon store link and all other devices the Play Store link; both
        // are keyed by this app's package name.
        String packageName = application.getPackageName();
        String url;
        if (DeviceUtils.isAmazonDevice()) {
            url = "http://www.amazon.com/gp/mas/dl/android?p=".concat(packageName);
        } else {
            url = "http://play.google.com/store/apps/details?id=".concat(packageName);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }


    public Observable<AppStatusResult> observeStatus() {
        // hide() stops callers from casting back to the subject and pushing their own values.
        return statusSubject.hide();
    }

    /**
     * The switch runs on the stored code, read at subscription time; the argument only matters
     * when that code is not 426, 403 or 200. Example: a stored 200 with a saved locale equal to
     * the current one replays the cached config, while a different or missing locale yields
     * localeChanged.
     */
    private Observable<AppStatusResult> handleStatusCode(int statusCode) {
        return Observable.defer(() -> {
            Observable<AppStatusResult> result;
            switch (getStatusCode()) {
                case HTTP_UPGRADE_REQUIRED:
                    // determine the actual updateUrl to return
                    final String updateUrl = getUpdateUrl();
                    result = Observable.just(AppStatusResult.updateRequired(updateUrl));
                    break;
                case HTTP_FORBIDDEN:
                    result = Observable.just(AppStatusResult.forbidden());
                    break;
                case HTTP_OK:
                    // check if the locale changed in comparison to the last call of the app guard.
                    String savedLocale = getSavedLocale();
                    if (AppContext.getLocale().equals(savedLocale)) {
                        result = Observable.just(AppStatusResult.of(getSavedAppConfig()));
                    } else {
                        result = Observable.just(AppStatusResult.localeChanged());
                    }
                    break;
                // Unknown stored codes, including the -1 default, land here. The fallback from
                // checkStatus passes -1, so -1 is written back.
                default:
                    // no usable stored status: store the given status code and report it, or offline without connection
                    saveStatusCode(statusCode);
                    if (connectivity.isConnected()) {
                        result = Observable.just(AppStatusResult.ofStatusCode(statusCode));
                    } else {
                        result = Observable.just(AppStatusResult.offline());
                    }
            }
            return result;
        });
    }

    private void saveUpdateUrl(final String updateUrl) {
        preferences.putString(PREF_APP_UPDATE_URL, updateUrl);
    }

    private String getUpdateUrl() {
        return preferences.getString(PREF_APP_UPDATE_URL, "");
    }

    private void saveStatusCode(final int statusCode) {
        preferences.putInt(getStatusKey(), statusCode);
    }

    private int getStatusCode() {
        // -1 means no status is stored yet and falls to the default case of handleStatusCode.
        return preferences.getInt(getStatusKey(), -1);
    }

    private String getSavedLocale() {
        return preferences.getString(PREF_APP_STATUS_LOCALE, null);
    }

    private void saveLocale() {
        preferences.putString(PREF_APP_STATUS_LOCALE, AppContext.getLocale());
    }

    /**
     * A null body removes the entry, so getSavedAppConfig later returns null rather than an older
     * config.
     */
    private void saveAppConfig(final AppStatusConfig statusConfig) {
        if (statusConfig != null) {
            preferences.putString(getAppStatusKey(), gson.toJson(statusConfig));
        } else {
            preferences.remove(getAppStatusKey());
        }
    }

    private AppStatusConfig getSavedAppConfig() {
        String serializedValue = preferences.getString(getAppStatusKey(), null);
        AppStatusConfig statusConfig = null;
        if (serializedValue != null) {
            statusConfig = gson.fromJson(serializedValue, AppStatusConfig.class);
        }
        return statusConfig;
    }

    /**
     * Keyed by app id, so a status stored for one app id is never read for another.
     */
    private String getStatusKey() {
        return PREF_APP_STATUS_CODE_PREFIX.concat(appConfig.getAppId());
    }

    private String getAppStatusKey() {
        return PREF_APP_STATUS_JSON_PREFIX.concat(appConfig.getAppId());
    }

    private void notifyListeners(AppStatusResult result) {
        // Listeners are called on the emitting thread, in no defined order, over a copy taken
        // before the first call.
        Set<AppStatusListener> listenerCopy = new HashSet<>(listeners);
        for (AppStatusListener listener : listenerCopy) {
            listener.onStatusResult(result);
        }
    }
}
