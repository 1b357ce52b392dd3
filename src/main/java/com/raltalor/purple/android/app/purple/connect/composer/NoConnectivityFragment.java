/*
 * Shows a fixed layout with no state or logic of its own; Companion.create returns a new instance
 * with no arguments on every call.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.R;

/**
 * Shown instead of the composer list while the device is not on a Wi-Fi network.
 */
public class NoConnectivityFragment extends Fragment {

    /**
     * The only route to a new instance in this code; it sets no arguments.
     */
    public static final Companion Companion = new Companion();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_composer_no_connectivity, container, false);
    }

    public static final class Companion {

        private Companion() {
        }

        public NoConnectivityFragment create() {
            return new NoConnectivityFragment();
        }
    }
}
