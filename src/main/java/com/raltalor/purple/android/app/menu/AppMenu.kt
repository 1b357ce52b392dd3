package com.raltalor.purple.android.app.menu

/**
 * The app menu: its header, its entries and its footer.
 */
data class AppMenu(val header: String?, val entries: List<AppMenuEntry>, val footer: String?)
