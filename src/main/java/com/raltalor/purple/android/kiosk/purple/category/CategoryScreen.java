package com.raltalor.purple.android.kiosk.purple.category;

import android.os.Bundle;

import com.raltalor.purple.android.kiosk.purple.categories.CategorySelectionDialog;

/**
 * Lets the user choose the category of the kiosk: the category dialog, opened from the kiosk's menu
 * or its action url.
 */
public class CategoryScreen extends CategorySelectionDialog {

    public static CategoryScreen create() {
        final CategoryScreen screen = new CategoryScreen();
        screen.setArguments(new Bundle());
        return screen;
    }
}
