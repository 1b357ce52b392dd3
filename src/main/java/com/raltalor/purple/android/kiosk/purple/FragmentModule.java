package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.errors.ErrorProvider;

import io.reactivex.Observable;

/**
 * What a kiosk fragment gets from its activity and its own fragment manager.
 */
public class FragmentModule {

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public FragmentModule(final FragmentActivity activity, final FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public ContainerNavigator provideContainerNavigator() {
        return new ContainerNavigator(fragmentManager);
    }

    /**
     * The errors of the activity, if it reports any.
     */
    public ErrorProvider provideErrorProvider() {
        return activity instanceof ErrorProvider ? (ErrorProvider) activity : Observable::empty;
    }
}
