package com.raltalor.purple.android.kiosk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.commons.ActionBarConfigProvider;

/**
 * The fragment the kiosk activity shows the kiosk in. It hosts the kiosk's screens, and receives
 * the intents and dialog results of the activity.
 */
public abstract class KioskBaseFragment extends Fragment implements ActionBarConfigProvider {

    /** The class name of a fragment the kiosk is to show, as an intent extra. */
    public static final String EXTRA_TARGET_FRAGMENT_CLASSNAME = "EXTRA_TARGET_FRAGMENT_CLASSNAME";

    /** The arguments of that fragment, as an intent extra. */
    public static final String EXTRA_TARGET_FRAGMENT_ARGS = "EXTRA_TARGET_FRAGMENT_ARGS";

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreKioskState(savedInstanceState);
        }
        onKioskPrepared();
    }

    protected abstract void onRestoreKioskState(Bundle savedInstanceState);

    /**
     * Called once the kiosk fragment is ready to show the kiosk.
     */
    protected abstract void onKioskPrepared();

    /**
     * A new intent reached the kiosk activity.
     */
    public void onNewIntent(final Intent intent) {
    }

    /**
     * Shows a screen of the kiosk in this fragment.
     */
    public abstract void showFragment(Fragment fragment);

    @Override
    public void onDialogResult(final DialogFragment dialogFragment, final int resultCode) {
    }
}
