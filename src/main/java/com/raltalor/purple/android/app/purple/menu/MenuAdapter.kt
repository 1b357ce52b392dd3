/*
 * Builds the drawer's rows from state pushed in by setState: position 0 is always the header text,
 * and every later position maps to items[position - 1]. Each setState rebuilds the rows and
 * carries the checked mark over by key. Taps reach subscribers of menuActions through a subject,
 * and select and clearSelection move the mark.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.status.ResourceManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The rows of the app menu: its header (title, subtitle, loading and offline notes), the current
 * issue while its group is shown, the menu's entries, the settings and the information. A tapped
 * row is told through [menuActions].
 */
class MenuAdapter(context: Context, private val appResourcesManager: ResourceManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    sealed class MenuAction {
        class OpenSearchAction(val query: String) : MenuAction()
        class ItemClickAction(val item: MenuItem) : MenuAction()
    }

    private val layoutInflater = LayoutInflater.from(context)
    /**
     * A PublishSubject replays nothing, so a subscriber only sees taps made after it subscribes.
     */
    private val actions = PublishSubject.create<MenuAction>()
    /**
     * Built once, so the same object is reused on every setState while the current issue row is
     * visible.
     */
    private val currentIssueItem = ActionMenuItem(AppMenuEntry(context.getString(R.string.appmenu_current_issue), CURRENT_ISSUE_URL),
            context.getString(R.string.appmenu_current_issue))
    private val settingsItem = SettingsMenuItem(context.getString(R.string.appmenu_settings))
    private val aboutItem = AboutMenuItem(context.getString(R.string.appmenu_about))
    private val offlineText = context.getString(R.string.appmenu_offline)
    private val loadingText = context.getString(R.string.appmenu_loading)
    private var header = ""
    private var currentIssueVisible = false

    /** The menu's entries, shown from the next [setState]. */
    var entries: List<AppMenuEntry> = emptyList()

    /** The rows below the header. */
    var items: List<MenuItem> = emptyList()
        private set

    fun menuActions(): Observable<MenuAction> = actions.hide()

    fun setState(title: String?, subtitle: String?, isLoading: Boolean, isOffline: Boolean, currentIssueVisible: Boolean) {
        // Example: title "News", subtitle null, loading true, offline false gives "News" and the
        // loading text joined by a newline; a blank title or subtitle is dropped, so no empty line
        // appears.
        header = listOfNotNull(title, subtitle, loadingText.takeIf { isLoading }, offlineText.takeIf { isOffline })
                .filter { it.isNotBlank() }.joinToString("\n")
        this.currentIssueVisible = currentIssueVisible
        // The rows are rebuilt below with new DynamicMenuItem objects, so the mark is remembered
        // by key rather than by object; with nothing checked this is null and every new row ends
        // up unchecked.
        val checked = items.firstOrNull { it.isChecked }?.key()
        // Order: the current issue row only when visible, then one row per entry, then settings
        // and about; three entries with the current issue shown give six rows.
        items = listOfNotNull(currentIssueItem.takeIf { currentIssueVisible }) + entries.map { DynamicMenuItem(it) } + listOf(settingsItem, aboutItem)
        items.forEach { it.isChecked = it.key() == checked }
        notifyDataSetChanged()
    }

    fun select(item: MenuItem) {
        // Compared by identity, so only that exact object is marked; an item from a list replaced
        // by a later setState marks nothing.
        items.forEach { it.isChecked = it === item }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        items.forEach { it.isChecked = false }
        notifyDataSetChanged()
    }

    /**
     * One more than the rows for the header at position 0.
     */
    override fun getItemCount(): Int = items.size + 1

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_HEADER
        // Entry rows get the holder that also shows icons; the current issue, settings and about
        // rows are shown by title only.
        items[position - 1] is DynamicMenuItem -> TYPE_DYNAMIC
        else -> TYPE_TITLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The listener reads the item that binding stored on the view, so a tap reports the row's
        // current item even after the holder is reused; the cast relies on row views being
        // AppMenuItemView.
        val clickListener = View.OnClickListener { view ->
            (view as AppMenuItemView).menuItem?.let { actions.onNext(MenuAction.ItemClickAction(it)) }
        }
        return when (viewType) {
            TYPE_HEADER -> object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_appmenu_header, parent, false)) {}
            TYPE_DYNAMIC -> DynamicMenuItemHolder(layoutInflater, parent, appResourcesManager, clickListener)
            else -> TitleMenuItemHolder(DynamicMenuItemHolder.inflate(layoutInflater, parent), clickListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch goes by holder class; the header holder falls to the last branch, and its view
        // is used as a plain TextView.
        when (holder) {
            is DynamicMenuItemHolder -> holder.displayItem(items[position - 1] as DynamicMenuItem)
            is TitleMenuItemHolder -> holder.displayItem(items[position - 1])
            else -> (holder.itemView as TextView).text = header
        }
    }

    companion object {
        /**
         * The action url of the current issue row.
         */
        const val CURRENT_ISSUE_URL = "pkapp:action/presentCurrentIssue"
        private const val TYPE_HEADER = 0
        private const val TYPE_DYNAMIC = 1
        private const val TYPE_TITLE = 2
    }
}
