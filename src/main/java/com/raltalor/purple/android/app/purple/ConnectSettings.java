package com.raltalor.purple.android.app.purple;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

/**
 * The view model factory of the app's fragments and activities: it creates each view model class
 * from the provider registered for it.
 */
public class ConnectSettings implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModelProviders;

    public ConnectSettings(final Map<Class<? extends ViewModel>, Provider<? extends ViewModel>> viewModelProviders) {
        this.viewModelProviders = viewModelProviders;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(final Class<T> modelClass) {
        final Provider<? extends ViewModel> provider = viewModelProviders.get(modelClass);
        if (provider == null) {
            throw new IllegalArgumentException("Unknown view model class " + modelClass.getName());
        }
        return (T) provider.get();
    }
}
