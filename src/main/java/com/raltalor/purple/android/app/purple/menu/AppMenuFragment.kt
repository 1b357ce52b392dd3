/*
 * Shows the app menu as a vertical list fed by a view model and routes taps on its entries. In
 * onCreate the fragment observes the view model's state and pushes entries, header data and the
 * selection into the adapter. Once the view exists, the adapter's action stream is observed on the
 * main thread, and each action either opens search, hands an action URL to the injected manager,
 * or starts the settings or info screen. Most paths then close the menu through the host activity
 * when it is an AppMenuActivity. The subscription is held in a CompositeDisposable that is cleared
 * when the view is destroyed.
 */
package com.raltalor.purple.android.app.purple.menu

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.ActionBarController
import com.raltalor.purple.android.app.ActionBarDelegate
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.AppMenuActivity
import com.raltalor.purple.android.app.menu.AppMenuItem
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.about.AppInfoActivity
import com.raltalor.purple.android.app.purple.settings.SettingsActivity
import com.raltalor.purple.android.app.purple.status.ResourceManager
import com.raltalor.purple.android.commons.utils.ActivityUtils
import com.raltalor.purple.android.commons.extensions.LiveDataExtKt
import com.raltalor.purple.android.kiosk.purple.search.SearchFragmentFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import mu.KLogging
import java.util.Collections
import javax.inject.Inject

class AppMenuFragment : PurpleAppBaseFragment() {

    @Inject
    lateinit var appResourcesManager: ResourceManager

    @Inject
    lateinit var actionUrlManager: ActionUrlManager

    private var appMenuRecycler: RecyclerView? = null

    /**
     * Built on first use, which must come after injection has set appResourcesManager and while a
     * context is attached; an earlier access throws on context!! or on the uninitialized lateinit.
     */
    private val menuAdapter by lazy {
        MenuAdapter(
                context!!,
                appResourcesManager
        )
    }

    private val subscriptions = CompositeDisposable()

    /**
     * Obtained through viewModelFactory and scoped to this fragment, so the same instance survives
     * configuration changes.
     */
    private val viewModel: AppMenuViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(AppMenuViewModel::class.java)
    }

    override fun getActionBarConfig(): ActionBarDelegate.ActionBarConfig? = null

    /**
     * Fills both lateinit fields; the lazy adapter relies on them.
     */
    override fun performInjection(component: PurpleActivityComponent) {
        component.injectAppMenuFragment(this)
    }

    override fun saveState(outState: Bundle) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Updates arrive only while the fragment's lifecycle allows; a null state leaves the
        // adapter untouched.
        LiveDataExtKt.observeWith(viewModel.viewState, this) { viewState ->
            if (viewState != null) {
                // Entries and header state are applied before items is read, so the selection
                // lookup below sees this update.
                menuAdapter.entries = viewState.entries
                menuAdapter.setState(viewState.title,
                        viewState.subtitle,
                        viewState.isLoading,
                        viewState.isOffline,
                        viewState.currentIssue.isVisible
                )
                val items = menuAdapter.items

                // An available current issue wins over any stored selection: the item keyed by
                // the present-current-issue action is chosen.
                val selectedItem = if (viewState.currentIssue.isAvailable) {
                    items.firstOrNull { it.key() == "pkapp:action/presentCurrentIssue" }
                } else if (viewState.selection.isPresent) {
                    // The stored selection is cast to AppMenuItem, so a value of any other type
                    // throws here; it is matched by comparing its actionUrl with each item's key.
                    val selectedKey = (viewState.selection.value as AppMenuItem).actionUrl
                    items.firstOrNull { it.key() == selectedKey }
                } else {
                    null
                }

                // When nothing matches, for example a stored actionUrl absent from the items, any
                // earlier highlight is cleared rather than kept.
                if (selectedItem != null) {
                    menuAdapter.select(selectedItem)
                } else {
                    menuAdapter.clearSelection()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_app_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_appmenu)!!
        recycler.adapter = menuAdapter
        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        appMenuRecycler = recycler

        // Runs in every onViewCreated, so each recreated view gets a new subscription;
        // onDestroyView clears the old one.
        menuAdapter.menuActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { action ->
                    when (action) {
                        is MenuAdapter.MenuAction.OpenSearchAction -> {
                            val menuActivity = activity
                            // If the host does not implement ActionBarController, the search
                            // action is dropped and the menu stays open.
                            if (menuActivity is ActionBarController) {
                                menuActivity.replaceFragment(SearchFragmentFactory.create(action.query), true)
                                hideAppMenu()
                            }
                        }
                        is MenuAdapter.MenuAction.ItemClickAction -> {
                            val item = action.item
                            when (item) {
                                is ActionMenuItem -> {
                                    val appMenuItem = item.entry
                                    // The menu closes only if the manager reports the URL as
                                    // handled, and the close is posted to run 150 ms later rather
                                    // than at once.
                                    if (actionUrlManager.handleActionUrl(appMenuItem.actionUrl)) {
                                        view.postDelayed({ hideAppMenu() }, 150)
                                    }
                                }
                                is LabeledActionMenuItem -> {
                                    val appMenuItem = item.entry
                                    // The entry's label travels as an extra attribute under the
                                    // key "label".
                                    val additionalAttributes = Collections.singletonMap("label", appMenuItem.label)
                                    if (actionUrlManager.handleActionUrl(appMenuItem.actionUrl, additionalAttributes)) {
                                        view.postDelayed({ hideAppMenu() }, 150)
                                    }
                                }
                                is SettingsMenuItem -> {
                                    // Settings and About close the menu first and skip the launch
                                    // when the fragment has no activity.
                                    hideAppMenu()
                                    activity?.run {
                                        ActivityUtils.startActivityWithFade(this, SettingsActivity.newIntent(this))
                                    }
                                }
                                is AboutMenuItem -> {
                                    hideAppMenu()
                                    activity?.run {
                                        ActivityUtils.startActivityWithFade(this, AppInfoActivity.newIntent(this))
                                    }
                                }
                            }
                        }
                    }
                }
                .addTo(subscriptions)
    }

    override fun onViewDestroyed() {
        // Nothing to do here.
    }

    override fun onDestroyView() {
        // clear() disposes the action subscription but leaves the container reusable, so a later
        // onViewCreated can add to it again.
        subscriptions.clear()
        super.onDestroyView()
    }

    private fun hideAppMenu() {
        // For any other host activity, nothing happens.
        if (activity is AppMenuActivity) {
            (activity as AppMenuActivity).closeAppMenu()
        }
    }

    companion object : KLogging()

}
