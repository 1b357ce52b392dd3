package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.purple.config.AppConfig;

/**
 * Each static inject method stores its argument in one field of the dialog, as given.
 */
public final class ForceUpdateDialog_MembersInjector {

    private ForceUpdateDialog_MembersInjector() {
    }

    public static void injectStatusManager(final ForceUpdateDialog forceUpdateDialog, final AppStatusManager statusManager) {
        forceUpdateDialog.statusManager = statusManager;
    }

    public static void injectAppConfig(final ForceUpdateDialog forceUpdateDialog, final AppConfig appConfig) {
        forceUpdateDialog.appConfig = appConfig;
    }
}
