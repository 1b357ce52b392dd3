/*
 * Declares the injection entry points for one activity's object graph: screens, fragments, dialogs
 * and one preference pass themselves to their method so that their injected fields get filled. For
 * example, WebFragment's performInjection calls injectWebFragment and AppInfoActivity's
 * setComponent calls inject(this). The composer connect screens get their own component through a
 * builder that this component hands out. A Builder takes the Activity the component serves and
 * then builds it.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;

import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.manager.IssueVersionsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.IssuesFragment;
import com.raltalor.purple.android.app.purple.connect.manager.LoginFragment;
import com.raltalor.purple.android.app.purple.connect.manager.ManagerPublicationsFragment;
import com.raltalor.purple.android.app.purple.connect.manager.PurpleManagerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.manager.WorkspaceVersionsFragment;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.menu.AppMenuFragment;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.settings.MoveContentPreference;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;
import com.raltalor.purple.android.kiosk.purple.CatalogScreen;

/**
 * The component of an activity: it injects the activity and the fragments and dialogs it shows.
 */
public interface PurpleActivityComponent {

    void injectRoutingActivity(RoutingActivity routingActivity);

    void inject(SplashActivity splashActivity);

    void inject(PurpleKioskActivity kioskActivity);

    void inject(PurplePresenterActivity presenterActivity);

    void injectForceUpdateDialog(ForceUpdateDialog forceUpdateDialog);

    void inject(CatalogScreen catalogScreen);

    /** The builder of the composer connect screen's component. */
    ComposerConnectActivityComponent.Builder getComposerConnectActivityComponentBuilder();

    void injectDownloadProgressDialogFragment(DownloadProgressDialogFragment downloadProgressDialogFragment);

    void inject(PurpleManagerConnectActivity managerConnectActivity);

    void inject(LoginFragment loginFragment);

    void inject(ManagerPublicationsFragment publicationsFragment);

    void inject(IssuesFragment issuesFragment);

    void inject(IssueVersionsFragment issueVersionsFragment);

    void inject(WorkspaceVersionsFragment workspaceVersionsFragment);

    void injectAppMenuFragment(AppMenuFragment appMenuFragment);

    void inject(SettingsActivity settingsActivity);

    /**
     * Fills AppInfoActivity's kioskContext and presenterManager, which its onCreate reads right
     * after super.onCreate, so injection has to be done by then.
     */
    void inject(AppInfoActivity appInfoActivity);

    void injectInAppBrowserActivity(InAppBrowserActivity inAppBrowserActivity);

    /**
     * WebFragment needs its kioskContext, settingsProvider and connectivityMonitor from here
     * before onCreateView, which passes all three to the web view.
     */
    void injectDynamicContentFragment(DynamicContentFragment dynamicContentFragment);

    void injectWebFragment(WebFragment webFragment);

    void inject(MoveContentPreference moveContentPreference);

    interface Builder {

        /**
         * The activity the built component serves; give it before build.
         */
        Builder activity(Activity activity);

        PurpleActivityComponent build();
    }
}
