package com.raltalor.purple.android.commons.res;

import com.raltalor.purple.android.commons.R;

/**
 * The app's colours that the shared helpers use.
 */
public final class ColorResources {

    public static final int app_actionbar_background_color = R.color.app_actionbar_background_color;

    private ColorResources() {
    }
}
