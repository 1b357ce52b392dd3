/*
 * Each method copies its arguments into the matching fields of one manager connect screen and does
 * nothing else: it does no checks, and a null argument is stored as null. The fields must be
 * visible within the package, because these methods assign them directly. Each method has to be
 * called before its screen reads the fields.
 */
package com.raltalor.purple.android.app.purple.connect.manager;

import com.raltalor.purple.android.app.purple.AppContext;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.preferences.Preferences;
import com.raltalor.purple.android.content.ContentManager;

/**
 * Stores the members of the manager connect screens in their fields, as given.
 */
public final class ManagerConnectMembersInjector {

    private ManagerConnectMembersInjector() {
    }

    public static void injectActivity(final PurpleManagerConnectActivity activity, final Preferences preferences) {
        activity.preferences = preferences;
    }

    /**
     * The login screen is the only one here that also gets the app config.
     */
    public static void injectLogin(final LoginFragment fragment, final ManagerBackendAPI backendApi, final Preferences preferences,
                                   final AppConfig appConfig) {
        fragment.backendApi = backendApi;
        fragment.preferences = preferences;
        fragment.appConfig = appConfig;
    }

    /**
     * The preferences go to a field named prefs on this screen.
     */
    public static void injectPublications(final ManagerPublicationsFragment fragment, final ManagerBackendAPI backendApi,
                                          final Preferences preferences) {
        fragment.backendApi = backendApi;
        fragment.prefs = preferences;
    }

    public static void injectIssues(final IssuesFragment fragment, final ManagerBackendAPI backendApi, final Preferences preferences) {
        fragment.backendApi = backendApi;
        fragment.preferences = preferences;
    }

    /**
     * Gets the widest set of members: the backend and preview kiosk APIs, the preferences, the app
     * context and the content manager.
     */
    public static void injectIssueVersions(final IssueVersionsFragment fragment, final ManagerBackendAPI backendApi,
                                           final ManagerPreviewKioskAPI previewKioskApi, final Preferences preferences,
                                           final AppContext appContext, final ContentManager contentManager) {
        fragment.backendApi = backendApi;
        fragment.previewKioskApi = previewKioskApi;
        fragment.preferences = preferences;
        fragment.appContext = appContext;
        fragment.contentManager = contentManager;
    }

    /**
     * Here the preview kiosk API is stored in kioskApi and the preferences in prefs.
     */
    public static void injectWorkspaceVersions(final WorkspaceVersionsFragment fragment, final ManagerBackendAPI backendApi,
                                               final ManagerPreviewKioskAPI kioskApi, final Preferences preferences,
                                               final AppContext appContext) {
        fragment.backendApi = backendApi;
        fragment.kioskApi = kioskApi;
        fragment.prefs = preferences;
        fragment.appContext = appContext;
    }
}
