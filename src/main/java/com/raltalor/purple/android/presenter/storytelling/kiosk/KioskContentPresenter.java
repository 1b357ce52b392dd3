/*
 * Describes the kiosk presenter variant: its name, its version entries and the KIOSK mode the
 * storytelling base class acts on.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;

import java.util.HashMap;
import java.util.Map;

public class KioskContentPresenter extends StorytellingContentPresenter {

    public KioskContentPresenter(Application app) {
        super(app);
    }

    @Override
    public String getPresenterName() {
        // Yields "KioskContentPresenter", which follows any rename of the class.
        return KioskContentPresenter.class.getSimpleName();
    }

    @Override
    public Map<String, String> getVersionInfo() {
        // Copies the parent's map so the added entry does not alter it. The new value reads
        // "version (scm version)", built from two string resources.
        HashMap<String, String> versionInfo = new HashMap<>(super.getVersionInfo());
        versionInfo.put("Presenter (Kiosk)", String.format("%s (%s)",
                application.getString(R.string.kiosk_presenter_version),
                application.getString(R.string.kiosk_presenter_scm_version)));
        return versionInfo;
    }

    @Override
    protected PresenterMode getPresenterMode() {
        return PresenterMode.KIOSK;
    }
}
