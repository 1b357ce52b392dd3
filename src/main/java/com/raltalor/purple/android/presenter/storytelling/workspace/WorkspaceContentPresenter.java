/*
 * Describes the workspace presenter variant: its fixed name, its version entries and the WORKSPACE
 * mode. It rejects any application that is not a PurpleApplication.
 */
package com.raltalor.purple.android.presenter.storytelling.workspace;

import android.app.Application;

import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.presenter.storytelling.BaseViewPresenter;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;

import java.util.HashMap;
import java.util.Map;

public class WorkspaceContentPresenter extends StorytellingContentPresenter {

    public WorkspaceContentPresenter(Application app) {
        super(app);
    }

    @Override
    public void attachApplication(Application app) {
        // The parent has already taken the application when the check below throws. A caller
        // catching the exception may therefore keep a presenter holding the wrong application.
        super.attachApplication(app);
        if (!(app instanceof PurpleApplication)) {
            throw new UnsupportedOperationException("This presenter only works in a PurpleApplication");
        }
    }

    @Override
    public String getPresenterName() {
        // A fixed string, unlike the kiosk variant, so renaming the class does not change it.
        return "WorkspacePresenter";
    }

    @Override
    public Map<String, String> getVersionInfo() {
        // Copies the parent's entries before adding "Presenter (Workspace)". The value pairs the
        // version and SCM version string resources.
        HashMap<String, String> versionInfo = new HashMap<String, String>(super.getVersionInfo());
        versionInfo.put("Presenter (Workspace)", String.format("%s (%s)",
                application.getString(R.string.workspace_presenter_version),
                application.getString(R.string.workspace_presenter_scm_version)));
        return versionInfo;
    }

    @Override
    public Class<? extends BaseViewPresenter> getFragmentClass() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    protected PresenterMode getPresenterMode() {
        return PresenterMode.WORKSPACE;
    }

}
