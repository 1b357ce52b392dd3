package com.raltalor.purple.android.app;

import android.graphics.Typeface;

import java.io.File;

import io.reactivex.Observable;

/**
 * The app's resource files (unpacked from the resources archive, per locale) and its fonts.
 */
public interface ResourceProvider {

    /**
     * @return The file for the current locale, its language, or the default; null if none has it.
     */
    File getLocalizedFile(String fileName);

    /**
     * @return The localized file, or nothing.
     */
    Observable<File> getFileAsync(String fileName);

    /**
     * @return The font of the assets, or null if the app has none of that name.
     */
    Typeface getTypeface(String fontName);

    void addListener(ResourceListener listener);

    /**
     * Told when the resources were updated.
     */
    interface ResourceListener {

        /**
         * @param changed true if new resources were unpacked, or the update was asked for.
         */
        void onSuccess(boolean changed);

        void onError(Exception e);
    }
}
