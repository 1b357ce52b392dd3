package com.raltalor.purple.android.app.purple.menu

import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.AppMenuItem

/**
 * A row of the app menu; its key tells rows apart (an entry's action url).
 */
abstract class MenuItem(val title: String?) {

    /** Whether the row is marked as the current one. */
    var isChecked = false

    abstract fun key(): String
}

/**
 * A row that runs an action url of the app: the current issue's.
 */
open class ActionMenuItem(val entry: AppMenuItem, title: String?) : MenuItem(title) {

    override fun key(): String = entry.actionUrl
}

/**
 * A row of a menu entry, whose title reaches the url's handler as its label.
 */
open class LabeledActionMenuItem(val entry: AppMenuEntry) : MenuItem(entry.title) {

    override fun key(): String = entry.actionUrl
}

/**
 * A row of an entry of the app menu (app_menu.xml), with the entry's icons.
 */
class DynamicMenuItem(val appMenuItem: AppMenuEntry) : LabeledActionMenuItem(appMenuItem)

/**
 * The row that opens the settings.
 */
class SettingsMenuItem(title: String?) : MenuItem(title) {

    override fun key(): String = "pkapp:settings"
}

/**
 * The row that opens the app's information.
 */
class AboutMenuItem(title: String?) : MenuItem(title) {

    override fun key(): String = "pkapp:about"
}
