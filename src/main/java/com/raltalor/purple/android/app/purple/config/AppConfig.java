package com.raltalor.purple.android.app.purple.config;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.raltalor.purple.android.app.config.AppInfo;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.AppType;

import java.util.Locale;
import java.util.Map;

/**
 * The app's configuration: the settings it is built with (its string and bool resources), and the
 * dynamic configuration of the last app status check ({@link #update}), whose settings override
 * the built-in feature switches.
 */
public class AppConfig implements AppConfigProvider, AppConfigurationManager, AppInfo {

    private final Application application;
    private final Resources resources;

    private volatile com.raltalor.purple.android.app.config.AppConfig dynamicConfig;

    public AppConfig(final Application application) {
        this.application = application;
        this.resources = application.getResources();
    }

    /**
     * Takes the configuration of an app status check; null keeps the current one.
     */
    public void update(final com.raltalor.purple.android.app.config.AppConfig config) {
        if (config != null) {
            dynamicConfig = config;
        }
    }

    @Override
    public com.raltalor.purple.android.app.config.AppConfig getAppConfig() {
        return dynamicConfig;
    }

    @Override
    public com.raltalor.purple.android.app.config.AppConfig getConfig() {
        return getAppConfig();
    }

    /**
     * @return The id the app's servers know the app by.
     */
    public String getAppId() {
        return resources.getString(R.string.app_id);
    }

    /**
     * @return The version name of the installed app.
     */
    public String getAppVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getAppName() {
        return resources.getString(R.string.app_target);
    }

    @Override
    public ReleaseMode getReleaseMode() {
        return ReleaseMode.valueOf(resources.getString(R.string.release_mode).toUpperCase(Locale.US));
    }

    public String getClientName() {
        return resources.getString(R.string.client_name);
    }

    /**
     * @return The url of the app's server (the app status check, push registration).
     */
    public String getBaseUrl() {
        return resources.getString(R.string.app_base_url);
    }

    /**
     * @return The name of the server environment the app talks to.
     */
    public String getServer() {
        return resources.getString(R.string.server);
    }

    /**
     * @return The url of the manager backend, which the preview kiosk shares.
     */
    public String getManagerUrl() {
        return resources.getString(R.string.manager_service_url);
    }

    /**
     * @return The page where a new manager user signs up.
     */
    public String getSignUpUrl() {
        return resources.getString(R.string.manager_sign_up_url);
    }

    public AppMode getAppMode() {
        return AppMode.valueOf(resources.getString(R.string.app_mode).toUpperCase(Locale.US));
    }

    public AppType getAppType() {
        return AppType.fromString(resources.getString(R.string.app_type));
    }

    public boolean isManagerApp() {
        return getAppMode() == AppMode.MANAGER;
    }

    public ScreenOrientation getScreenOrientation() {
        return ScreenOrientation.valueOf(resources.getString(R.string.screen_orientation).toUpperCase(Locale.US));
    }

    @Override
    public boolean isSearchEnabled() {
        return getSwitch("search_enabled", R.bool.search_enabled);
    }

    @Override
    public boolean isFeedbackEnabled() {
        return getSwitch("feedback_enabled", R.bool.feedback_enabled);
    }

    @Override
    public boolean isBookmarksEnabled() {
        return getSwitch("bookmarks_enabled", R.bool.bookmarks_enabled);
    }

    @Override
    public boolean isComposerConnectEnabled() {
        return getSwitch("composer_connect_enabled", R.bool.composer_connect_enabled);
    }

    /**
     * @return The setting of the dynamic configuration, or null if it has none of that name.
     */
    public String getSetting(final String name) {
        final com.raltalor.purple.android.app.config.AppConfig config = dynamicConfig;
        final Map<String, String> settings = config != null ? config.getSettings() : null;
        return settings != null ? settings.get(name) : null;
    }

    private boolean getSwitch(final String name, final int resourceId) {
        final String value = getSetting(name);
        return value != null ? Boolean.parseBoolean(value) : resources.getBoolean(resourceId);
    }
}
