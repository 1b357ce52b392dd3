/*
 * Receives an incoming intent, reports its data URI to tracking, and forwards a normalized copy of
 * the URI to SplashActivity in a fresh task, then finishes itself, so it never shows a screen of
 * its own. The component is built and injected only when the Application is a ProviderHolder.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.util.UrlUtils;

public class RoutingActivity extends FragmentActivity implements ComponentHolder {
    TrackingManager trackingManager;
    private PurpleActivityComponent component;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so the injected fields are in place for the rest
        // of onCreate. Without a ProviderHolder, trackingManager stays null and tracking is
        // skipped.
        injectComponent();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final Intent targetIntent = new Intent(this, SplashActivity.class);
        Uri uri = intent.getData();
        final String resolved = UrlUtils.resolvePackageName(uri != null ? uri.toString() : null, getPackageName());
        if ((uri != null) && (trackingManager != null)) {
            trackingManager.track(uri);
        }
        String normalized = UrlUtils.normalizeUrl(resolved);
        targetIntent.setData(Uri.parse(normalized));
        // CLEAR_TASK together with NEW_TASK clears the existing task, so SplashActivity becomes
        // its root.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(targetIntent);
        finish();
    }

    private void injectComponent() {
        final Application application = getApplication();
        if (application instanceof ProviderHolder) {
            component = ((ProviderHolder) application).getProvider().getActivityComponentBuilder().activity(this).build();
            component.injectRoutingActivity(this);
        }
    }

    @Override
    public PurpleActivityComponent getComponent() {
        return component;
    }
}
