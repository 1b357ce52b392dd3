package com.raltalor.purple.android.app.menu

/**
 * An entry of the app menu: its title and the action url it opens.
 */
data class AppMenuEntry(val title: String?, val url: String) : AppMenuItem {

    override fun getActionUrl(): String = url
}
