package com.raltalor.purple.android.kiosk.purple.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Lets the user choose the category of the kiosk.
 */
public class CategoryScreen extends Fragment {

    public static CategoryScreen create() {
        final CategoryScreen screen = new CategoryScreen();
        screen.setArguments(new Bundle());
        return screen;
    }
}
