/*
 * Shows the app name, the versions of the kiosk, presenter and tracking parts, and the licence
 * notices that the kiosk and the tracking manager report. The injected fields must be set before
 * onCreate fills the views. The licence text lists the kiosk's notices first, then the tracking
 * manager's.
 */
package com.raltalor.purple.android.app.purple.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskHost;
import com.raltalor.purple.android.presenter.PresenterManager;

import de.psdev.licensesdialog.model.Notice;

/**
 * The app's information: its name, the versions of its parts and the licences its modules report.
 */
public class AppInfoActivity extends PurpleBaseActivity {

    /**
     * Public so the component can fill them; null until inject has run.
     */
    public KioskContext kioskContext;
    public PresenterManager presenterManager;

    public static Intent newIntent(final Context context) {
        return new Intent(context, AppInfoActivity.class);
    }

    @Override
    protected void setComponent(final PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        setActionBarTitle(getString(R.string.appmenu_about));
        ((TextView) findViewById(R.id.txt_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txt_versions)).setText(KioskHost.describeVersions(getApplication(), kioskContext,
                presenterManager.getVersionInfo(), trackingManager.getVersionInfo()));
        final StringBuilder licenses = new StringBuilder();
        // trackingManager is not declared here; it comes from the base activity.
        for (final Iterable<Notice> notices : java.util.Arrays.asList(kioskContext.getLicenses(), trackingManager.getLicenses())) {
            for (final Notice notice : notices) {
                licenses.append(notice.getName()).append('\n');
                if (notice.getCopyright() != null) {
                    licenses.append(notice.getCopyright()).append('\n');
                }
                licenses.append(notice.getLicense().getName()).append('\n').append(notice.getUrl()).append("\n\n");
            }
        }
        ((TextView) findViewById(R.id.txt_licenses)).setText(licenses.toString().trim());
    }
}
