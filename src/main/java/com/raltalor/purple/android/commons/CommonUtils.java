package com.raltalor.purple.android.commons;

import android.content.Context;

import java.io.File;

/**
 * Helpers of the app's parts.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * @return The file, a relative path taken in the app's files folder; null if there is no such file.
     */
    public static File resolveFile(final Context context, final File file) {
        if (file == null) {
            return null;
        }
        final File resolved = file.isAbsolute() ? file : new File(context.getFilesDir(), file.getPath());
        return resolved.isFile() ? resolved : null;
    }
}
