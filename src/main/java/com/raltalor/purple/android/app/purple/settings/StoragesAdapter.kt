/*
 * Lists storage paths to choose from, each row a TextView showing the path, its free space and the
 * number of packages the content manager has there. Row and drop-down layouts are looked up by
 * name at run time from string resources and must be set before any row is drawn.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.support.annotation.StringRes
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.content.StoragePath
import com.raltalor.purple.android.app.purple.R

/**
 * The storage paths to choose from: each with its folder, its free space and how many packages it
 * holds. Its row layouts are named by string resources (the layout's name).
 */
class StoragesAdapter(context: Context, private val contentManager: ContentManager) : ArrayAdapter<StoragePath>(context, 0) {

    /**
     * 0 until set; inflating layout 0 fails, so both setters must run before the adapter is shown.
     */
    private var itemLayout = 0

    private var dropDownItemLayout = 0

    /**
     * A new list of all current items, built on each read.
     */
    val items: List<StoragePath>
        get() = (0 until count).map { getItem(it)!! }

    fun setItemLayout(@StringRes layoutName: Int) {
        itemLayout = layout(layoutName)
    }

    fun setDropDownItemLayout(@StringRes layoutName: Int) {
        dropDownItemLayout = layout(layoutName)
    }

    fun getStoragePath(position: Int): StoragePath = getItem(position)!!

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = bind(position, convertView, parent, itemLayout)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = bind(position, convertView, parent, dropDownItemLayout)

    private fun bind(position: Int, convertView: View?, parent: ViewGroup, layout: Int): View {
        val view = (convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)) as TextView
        val path = getStoragePath(position)
        // Free space and the package count are read fresh on each bind, so a redraw shows current
        // values.
        view.text = context.getString(R.string.storage_description, path.path, Formatter.formatFileSize(context, path.storage.freeSpace),
                contentManager.getPackages(path).size)
        return view
    }

    /**
     * getIdentifier returns 0 when no layout has the resource's name.
     */
    private fun layout(@StringRes layoutName: Int): Int =
            context.resources.getIdentifier(context.getString(layoutName), "layout", context.packageName)
}
