package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.purple.R;

/**
 * Shows the screens of the kiosk, one at a time, in its container.
 */
public class ContainerNavigator {

    private final FragmentManager fragmentManager;

    public ContainerNavigator(final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * @param replaceExisting true if a screen is shown, which Back then returns to
     */
    public void navigateTo(final Fragment fragment, final boolean replaceExisting) {
        if (replaceExisting) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, fragment)
                    .addToBackStack(fragment.getClass().getName())
                    .commit();
        } else {
            fragmentManager.beginTransaction().add(R.id.container_fragment, fragment).commitNow();
        }
    }
}
