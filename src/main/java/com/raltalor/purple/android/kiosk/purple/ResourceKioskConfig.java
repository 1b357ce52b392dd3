/*
 * Implements KioskConfig by reading every setting from the app's resources on each call, with
 * nothing cached. Text settings come from string resources and feature switches from bool
 * resources. Two of the strings are turned into enums, the app type and the release mode.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.res.Resources;

import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.purple.R;

import java.util.Locale;

/**
 * The kiosk configuration the app is built with: its string and bool resources.
 */
public class ResourceKioskConfig implements KioskConfig {

    /**
     * Every getter reads through this, so it must not be null.
     */
    private final Resources resources;

    public ResourceKioskConfig(final Resources resources) {
        this.resources = resources;
    }

    @Override
    public AppType getAppType() {
        // The parsing of the app_type text is left to AppType.fromString.
        return AppType.fromString(resources.getString(R.string.app_type));
    }

    @Override
    public String getServiceUrl() {
        // The service url, host and security scheme are returned as stored, with no trimming or
        // validation.
        return resources.getString(R.string.kiosk_service_url);
    }

    @Override
    public String getHost() {
        return resources.getString(R.string.kiosk_host);
    }

    @Override
    public String getSecurityScheme() {
        return resources.getString(R.string.kiosk_security_scheme);
    }

    @Override
    public ReleaseMode getReleaseMode() {
        // The text is upper-cased with Locale.US so that lower-case resource text matches the
        // upper-case constant names on any device locale; a Turkish locale, for example, would
        // turn i into a dotted capital. valueOf throws IllegalArgumentException when the text
        // names no ReleaseMode constant.
        return ReleaseMode.valueOf(resources.getString(R.string.release_mode).toUpperCase(Locale.US));
    }

    @Override
    public String getProductId() {
        return resources.getString(R.string.kiosk_product_id);
    }

    @Override
    public String getHomeUrl() {
        return resources.getString(R.string.kiosk_home_url);
    }

    @Override
    public boolean isLoggingEnabled() {
        // Logging follows the debug_build flag; there is no logging resource of its own.
        return resources.getBoolean(R.bool.debug_build);
    }

    @Override
    public boolean isFuzzySearch() {
        // The three search options are separate flags, and each one is read on its own.
        return resources.getBoolean(R.bool.kiosk_search_fuzzy);
    }

    @Override
    public boolean isSortPages() {
        return resources.getBoolean(R.bool.kiosk_search_sort_pages);
    }

    @Override
    public boolean isFindAll() {
        return resources.getBoolean(R.bool.kiosk_search_find_all);
    }

    @Override
    public boolean isTagsSupported() {
        return resources.getBoolean(R.bool.kiosk_tags_supported);
    }

    @Override
    public boolean isCatalogEnabled() {
        return resources.getBoolean(R.bool.kiosk_catalog_enabled);
    }

    @Override
    public boolean isCategoriesEnabled() {
        return resources.getBoolean(R.bool.kiosk_categories_enabled);
    }

    @Override
    public boolean isChannelFeedEnabled() {
        return resources.getBoolean(R.bool.kiosk_channel_feed_enabled);
    }

    @Override
    public boolean isStorageSelectionEnabled() {
        return resources.getBoolean(R.bool.kiosk_storage_selection_enabled);
    }

    @Override
    public boolean hasSubscriptionOffers() {
        return resources.getBoolean(R.bool.kiosk_subscription_offers_enabled);
    }

    @Override
    public boolean hasSubscriptionCodes() {
        return resources.getBoolean(R.bool.kiosk_subscription_codes_enabled);
    }

    @Override
    public boolean isEntitlementEnabled() {
        // Each entitlement setting maps to one entitlement_* bool, and this class does not
        // reconcile them: login required together with login disabled, for example, is returned as
        // it is.
        return resources.getBoolean(R.bool.entitlement_enabled);
    }

    @Override
    public boolean isExternalEntitlement() {
        return resources.getBoolean(R.bool.entitlement_external);
    }

    @Override
    public boolean isLoginEnabled() {
        return resources.getBoolean(R.bool.entitlement_login_enabled);
    }

    @Override
    public boolean isLoginRequired() {
        return resources.getBoolean(R.bool.entitlement_login_required);
    }

    @Override
    public boolean isAppStartLoginEnabled() {
        // The two start-login flags, the forced start flag and the forced-login flag are separate
        // resources, each returned as is; no precedence among them is applied here.
        return resources.getBoolean(R.bool.entitlement_app_start_login_enabled);
    }

    @Override
    public boolean isLoginOnStartEnabled() {
        return resources.getBoolean(R.bool.entitlement_login_on_start_enabled);
    }

    @Override
    public boolean isLoginOnStartForced() {
        return resources.getBoolean(R.bool.entitlement_login_on_start_forced);
    }

    @Override
    public boolean isForcedLoginEnabled() {
        return resources.getBoolean(R.bool.entitlement_forced_login_enabled);
    }
}
