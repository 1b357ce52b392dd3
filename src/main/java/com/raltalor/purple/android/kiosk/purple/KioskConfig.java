package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.config.ReleaseMode;

/**
 * The kiosk's configuration.
 */
public interface KioskConfig {

    AppType getAppType();

    /** The kiosk feed and entitlement service; Retrofit needs it to end in '/'. */
    String getServiceUrl();

    String getHost();

    String getSecurityScheme();

    ReleaseMode getReleaseMode();

    String getProductId();

    /** The action url the home action leads to. */
    String getHomeUrl();

    boolean isLoggingEnabled();

    boolean isFuzzySearch();

    boolean isSortPages();

    boolean isFindAll();

    /** The feed can be narrowed by the tags of a chosen category. */
    boolean isTagsSupported();

    boolean isCatalogEnabled();

    boolean isCategoriesEnabled();

    boolean isChannelFeedEnabled();

    boolean isStorageSelectionEnabled();

    boolean hasSubscriptionOffers();

    boolean hasSubscriptionCodes();

    boolean isEntitlementEnabled();

    /** The entitlement login is done by another party than the app. */
    boolean isExternalEntitlement();

    boolean isLoginEnabled();

    boolean isLoginRequired();

    boolean isAppStartLoginEnabled();

    boolean isLoginOnStartEnabled();

    boolean isLoginOnStartForced();

    boolean isForcedLoginEnabled();
}
