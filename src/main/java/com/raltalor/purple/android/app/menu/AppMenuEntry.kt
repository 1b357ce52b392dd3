package com.raltalor.purple.android.app.menu

/**
 * An entry of the app menu: its title, the action url it opens and the names of its icons among
 * the app's resources.
 */
data class AppMenuEntry(val title: String?, val url: String, val icon: String? = null, val iconSelected: String? = null) : AppMenuItem {

    override fun getActionUrl(): String = url

    /** The entry's title, handed to the url's handler. */
    val label: String?
        get() = title
}
