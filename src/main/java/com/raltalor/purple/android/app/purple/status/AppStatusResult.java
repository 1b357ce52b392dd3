/*
 * Immutable status value built only through its factories, each of which fixes the response code
 * and leaves unused fields null; ofStatusCode maps a bare HTTP status with no body to a result.
 */
package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.config.AppConfig;

/**
 * The result of an app status check: its response code, and the app's configuration (OK) or the
 * update url (UPDATE_REQUIRED).
 */
public class AppStatusResult {

    private final AppGuardResponseCode responseCode;
    private final AppConfig appConfig;
    private final String updateUrl;

    /**
     * Private so a code is never paired with the wrong fields: only OK carries a configuration and
     * only updateRequired sets an update url.
     */
    private AppStatusResult(final AppGuardResponseCode responseCode, final AppConfig appConfig, final String updateUrl) {
        this.responseCode = responseCode;
        this.appConfig = appConfig;
        this.updateUrl = updateUrl;
    }

    public static AppStatusResult of(final AppConfig appConfig) {
        return new AppStatusResult(AppGuardResponseCode.OK, appConfig, null);
    }

    public static AppStatusResult updateRequired(final String updateUrl) {
        return new AppStatusResult(AppGuardResponseCode.UPDATE_REQUIRED, null, updateUrl);
    }

    public static AppStatusResult forbidden() {
        return new AppStatusResult(AppGuardResponseCode.FORBIDDEN, null, null);
    }

    public static AppStatusResult localeChanged() {
        return new AppStatusResult(AppGuardResponseCode.LOCALE_CHANGED, null, null);
    }

    public static AppStatusResult offline() {
        return new AppStatusResult(AppGuardResponseCode.OFFLINE, null, null);
    }

    /**
     * @param statusCode an HTTP status code, or -1 for none.
     */
    public static AppStatusResult ofStatusCode(final int statusCode) {
        switch (statusCode) {
            case 403:
                return forbidden();
            case 426:
                // With no body to read there is no url, so a 426 here yields UPDATE_REQUIRED with
                // a null url.
                return updateRequired(null);
            default:
                // Every other code lands here: -1, and even 200, give UNKNOWN, since an OK result
                // needs a configuration.
                return new AppStatusResult(AppGuardResponseCode.UNKNOWN, null, null);
        }
    }

    public AppGuardResponseCode getResponseCode() {
        return responseCode;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public String toString() {
        // The url is appended only when set, giving for example "AppStatusResult[FORBIDDEN]" for a
        // forbidden result.
        return "AppStatusResult[" + responseCode + (updateUrl != null ? ", " + updateUrl : "") + "]";
    }
}
