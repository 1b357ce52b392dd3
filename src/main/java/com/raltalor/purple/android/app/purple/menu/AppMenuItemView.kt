package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A row of the app menu: the title with the icon before it; a checked row is activated (marked).
 */
class AppMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /** The row's item. */
    var menuItem: MenuItem? = null
        private set

    private var checkable = false

    fun setCurrentMenuItem(item: MenuItem) {
        menuItem = item
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    fun setChecked(checked: Boolean) {
        isActivated = checkable && checked
    }

    fun setIcon(icon: Drawable) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }

    fun clearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }
}
