package com.raltalor.purple.android.app.purple.menu

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.net.Uri
import com.raltalor.purple.android.app.ActionUrl
import com.raltalor.purple.android.app.ActionUrlHandler
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.menu.CurrentIssueState
import com.raltalor.purple.android.commons.ConnectivityMonitor
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3

/**
 * What the app menu shows: the menu of the [PurpleAppMenuManager] (filtered), the current issue's
 * state and the active entry, and whether the device is offline. An action url of an entry that the
 * app handles makes the entry the active one (its handlers are asked after this model's).
 */
class AppMenuViewModel(menuManager: PurpleAppMenuManager, private val connectivityMonitor: ConnectivityMonitor,
                       private val actionUrlManager: ActionUrlManager) : ViewModel() {

    /** The active entry of the menu, if any. */
    class Selection(val value: Any?) {
        val isPresent: Boolean
            get() = value != null
    }

    data class ViewState(val title: String?, val subtitle: String?, val isLoading: Boolean, val isOffline: Boolean,
                         val currentIssue: CurrentIssueState, val selection: Selection, val entries: List<AppMenuEntry>)

    private val state = MutableLiveData<ViewState>()

    val viewState: LiveData<ViewState>
        get() = state

    private val subscription: Disposable

    private val activeEntryTracker = object : ActionUrlHandler {
        override fun handleActionUrl(actionUrl: ActionUrl): Boolean {
            menuManager.getMenuEntryForTargetUrl(actionUrl.uri.toString())?.let { menuManager.setActiveMenuEntry(it.url) }
            return false
        }

        override fun handleActionUrl(uri: Uri): Boolean = false
    }

    init {
        actionUrlManager.addActionUrlHandler(activeEntryTracker)
        state.value = ViewState(null, null, true, !connectivityMonitor.isConnected, CurrentIssueState(false, false), Selection(null), emptyList())
        subscription = Flowable.combineLatest(menuManager.appMenu, menuManager.currentIssueState, menuManager.activeMenuEntry,
                Function3 { menu: com.raltalor.purple.android.app.menu.AppMenu, currentIssue: CurrentIssueState, active: com.google.common.base.Optional<AppMenuEntry> ->
                    ViewState(menu.header, menu.footer, false, !connectivityMonitor.isConnected, currentIssue, Selection(active.orNull()), menu.entries)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state.value = it }
    }

    override fun onCleared() {
        subscription.dispose()
        actionUrlManager.removeActionUrlHandler(activeEntryTracker)
        super.onCleared()
    }
}
