package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.commons.bundle.ContentBundle;

/**
 * The view of a kiosk content: it shows the loaded bundle, the progress or the load error.
 */
public interface KioskContentView {

    void loadContent(ContentBundle contentBundle);

    void showProgress();

    void showError();
}
