package com.raltalor.purple.android.app.purple.settings

import com.raltalor.purple.android.content.ContentPackage

/**
 * What the settings tell about content packages.
 */
object ContentPackages {

    /** The id of the package that holds the app's own files, not an issue's. */
    const val SYSTEM_PACKAGE_ID = "system"

    /**
     * @return true for the app's own package, which stays where the app put it.
     */
    @JvmStatic
    fun isSystemPackage(contentPackage: ContentPackage): Boolean = contentPackage.id == SYSTEM_PACKAGE_ID
}
