package com.raltalor.purple.android.app.purple.connect.composer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarConfig;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.settings.SettingsProvider;

/**
 * The composer list, shown on Wi-Fi.
 */
public class ComposerSettingsTarget extends PurpleAppBaseFragment {

    /**
     * The issue key of the composer's preview issue in the reader: its publication and issue id.
     */
    public static final String PREVIEW_ISSUE_KEY = "composerConnectPublication/composerConnectIssue";

    public static final Companion Companion = new Companion();

    SettingsProvider composerSettings;

    @Override
    protected void performInjection(final PurpleActivityComponent purpleActivityComponent) {
        ((ComposerConnectActivity) getActivity()).getComposerConnectActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_composer_list, container, false);
    }

    @Override
    protected void saveState(final Bundle bundle) {
    }

    @Override
    protected void onViewDestroyed() {
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    public static final class Companion {

        private Companion() {
        }

        public ComposerSettingsTarget create() {
            return new ComposerSettingsTarget();
        }
    }
}
