package com.raltalor.purple.android.kiosk;

import android.app.Activity;
import android.os.Bundle;

import com.raltalor.purple.android.app.TransitionType;

/**
 * The application that holds the kiosk and opens its contents in the reader.
 */
public interface KioskHost {

    KioskContext getKioskContext();

    /**
     * Opens the content in the reader if the app's access check lets it; otherwise access is
     * requested.
     */
    void openContent(Activity immediateHost, String contentId, Integer articleId, String anchorId, Bundle extras, TransitionType transitionType);
}
