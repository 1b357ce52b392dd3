/*
 * Tables that turn enum ordinals into small case numbers, starting at 1, for switch statements
 * over FileType and ContentPackageState.
 */
package com.raltalor.purple.android.content.manager;

import com.raltalor.purple.android.content.ContentPackageState;

public final class ContentSwitchMaps {
    public static final int[] FILE_TYPE_CASES = new int[FileType.values().length];
    public static final int[] CONTENT_PACKAGE_STATE_CASES;

    static {
        // Each table is indexed by ordinal; constants not assigned here keep 0, which matches no
        // case above zero.
        FILE_TYPE_CASES[FileType.FILE.ordinal()] = 1;
        FILE_TYPE_CASES[FileType.DIRECTORY.ordinal()] = 2;
        CONTENT_PACKAGE_STATE_CASES = new int[ContentPackageState.values().length];
        CONTENT_PACKAGE_STATE_CASES[ContentPackageState.DOWNLOAD_COMPLETE.ordinal()] = 1;
        CONTENT_PACKAGE_STATE_CASES[ContentPackageState.INCOMPLETE.ordinal()] = 2;
        CONTENT_PACKAGE_STATE_CASES[ContentPackageState.DOWNLOAD_QUEUED.ordinal()] = 3;
        CONTENT_PACKAGE_STATE_CASES[ContentPackageState.DOWNLOAD_IN_PROGRESS.ordinal()] = 4;
        CONTENT_PACKAGE_STATE_CASES[ContentPackageState.DOWNLOAD_POST_PROCESSING.ordinal()] = 5;
    }
}
