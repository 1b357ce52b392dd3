package com.raltalor.purple.android.app.purple.connect;

import com.raltalor.purple.android.content.ContentManager;

/**
 * Each static inject method stores its argument in one field of the dialog, as given.
 */
public final class DownloadProgressDialogFragment_MembersInjector {

    private DownloadProgressDialogFragment_MembersInjector() {
    }

    public static void injectContentManager(final DownloadProgressDialogFragment downloadProgressDialogFragment, final ContentManager contentManager) {
        downloadProgressDialogFragment.contentManager = contentManager;
    }
}
