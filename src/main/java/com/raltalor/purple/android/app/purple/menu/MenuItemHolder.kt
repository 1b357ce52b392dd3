package com.raltalor.purple.android.app.purple.menu

import android.support.v7.widget.RecyclerView
import android.view.View
import io.reactivex.disposables.CompositeDisposable

/**
 * Shows a row of the app menu; the work it starts for a row ends when the row is shown again or
 * recycled.
 */
open class MenuItemHolder<T : MenuItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val compositeDisposable = CompositeDisposable()

    open fun displayItem(item: T) {
        compositeDisposable.clear()
    }
}

/**
 * Shows a row by its title.
 */
class TitleMenuItemHolder(itemView: View, private val itemClickListener: View.OnClickListener) : MenuItemHolder<MenuItem>(itemView) {

    override fun displayItem(item: MenuItem) {
        super.displayItem(item)
        itemView.setOnClickListener(itemClickListener)
        val view = itemView as AppMenuItemView
        view.setCurrentMenuItem(item)
        view.setText(item.title)
        view.setCheckable(true)
        view.setChecked(item.isChecked)
        view.clearIcon()
    }
}
