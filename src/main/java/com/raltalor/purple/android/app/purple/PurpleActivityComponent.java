package com.raltalor.purple.android.app.purple;

import android.app.Activity;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;

/**
 * The component of an activity: it injects the activity and the fragments and dialogs it shows.
 */
public interface PurpleActivityComponent {

    void injectRoutingActivity(RoutingActivity routingActivity);

    void inject(SplashActivity splashActivity);

    void inject(PurpleKioskActivity kioskActivity);

    void inject(PurplePresenterActivity presenterActivity);

    void injectForceUpdateDialog(ForceUpdateDialog forceUpdateDialog);

    void injectInAppBrowserActivity(InAppBrowserActivity inAppBrowserActivity);

    void injectDynamicMenuContentFragment(DynamicContentFragment dynamicContentFragment);

    void injectWebFragment(WebFragment webFragment);

    interface Builder {

        Builder activity(Activity activity);

        PurpleActivityComponent build();
    }
}
