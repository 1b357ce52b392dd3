package com.raltalor.purple.android.presenter;

import java.util.List;
import java.util.Map;

/**
 * The app's presenters.
 */
public interface PresenterManager {

    List<Presenter> getPresenters();

    /**
     * @return The versions of the presenters, by name.
     */
    Map<String, String> getVersionInfo();
}
