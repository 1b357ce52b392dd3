/*
 * A settings preference row that lets the user choose a source and a destination storage from two
 * spinners and move downloaded content between them. onBindViewHolder builds one adapter from the
 * ContentManager storage paths, wires both spinners and the button to it, and applies any
 * selections stashed by onRestoreInstanceState. onAttached subscribes to storage and content-path
 * events, and onDetached clears those subscriptions and unregisters the listener that
 * onBindViewHolder adds. updateButtonState enables the button only when source and destination
 * differ and the source holds a movable package. A click then compares the destination's free
 * space with the packages' total size and shows either a confirm dialog or an insufficient-space
 * dialog.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.FragmentActivity
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceViewHolder
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.google.common.base.Preconditions
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.PurpleBaseActivity
import com.raltalor.purple.android.commons.extensions.ContextExtKt
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.content.ContentManagerListener
import com.raltalor.purple.android.content.ContentPackage
import com.raltalor.purple.android.content.ContentPackageState
import com.raltalor.purple.android.content.StoragePath
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import javax.inject.Inject
import mu.KLogging

/**
 * Acts as the selection listener for both spinners and as a ContentManager listener, so selection
 * changes and package state changes both re-evaluate the move button.
 */
class MoveContentPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dropdownPreferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), AdapterView.OnItemSelectedListener, ContentManagerListener {

    /**
     * Set in init by performInjection, so it is available before any bind, event or click uses it.
     */
    @Inject
    lateinit var contentManager: ContentManager

    private var sourceSpinner: Spinner? = null

    private var destinationSpinner: Spinner? = null

    private var moveContentButton: Button? = null

    private var storagesAdapter: StoragesAdapter? = null

    /**
     * Holds the bundle from onRestoreInstanceState until the next bind can apply it, and is null
     * otherwise.
     */
    private var savedState: Bundle? = null

    /**
     * Holds the two event subscriptions made in onAttached.
     */
    private val subscriptions = CompositeDisposable()

    init {
        // The row itself cannot be selected; interaction happens only through the spinners and the
        // button.
        isSelectable = false
        // Throws IllegalArgumentException when the context's activity is not a PurpleBaseActivity.
        performInjection(context)
        setTitle(R.string.preference_storage_management)
        setSummary(R.string.preference_move_storage_content)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Package state changes arrive through onContentPackageStateChanged until onDetached
        // removes this listener.
        contentManager.addListener(this)

        val view = holder.itemView
        // Removes the row's click handler so taps on the row do nothing; only the child views
        // react.
        view.setOnClickListener(null)
        view.isClickable = false

        // Gathers every emitted storage path into one list and blocks the calling thread until the
        // observable completes.
        val storagePaths = contentManager.observeStoragePaths().toList().blockingGet()
        storagesAdapter = StoragesAdapter(context, contentManager).let { adapter ->
            adapter.setItemLayout(R.string.list_item_storage_dropdown)
            adapter.setDropDownItemLayout(R.string.list_item_storage_dropdown)
            adapter.clear()
            adapter.addAll(storagePaths)
            adapter.notifyDataSetChanged()

            adapter
        }

        // Both spinners share the same adapter, so a given position names the same storage path in
        // each; the !! throws if the layout lacks the view.
        sourceSpinner = view.findViewById<Spinner>(R.id.spinner_source)!!.apply {
            onItemSelectedListener = this@MoveContentPreference
            adapter = storagesAdapter
        }

        destinationSpinner = view.findViewById<Spinner>(R.id.spinner_destination)!!.apply {
            onItemSelectedListener = this@MoveContentPreference
            adapter = storagesAdapter
            // With two or more paths the destination starts at index 1 and the source at 0, so
            // they differ. With one path both sit at 0 and the button stays disabled.
            if (storagePaths.size > 1) {
                setSelection(1)
            }
        }

        moveContentButton = view.findViewById<Button>(R.id.btn_move_content)!!.apply {
            // Starts disabled; updateButtonState enables it later, when spinner selections or
            // events call it.
            isEnabled = false
            setOnClickListener(MoveButtonClickListener(this, this@MoveContentPreference, storagesAdapter!!))
        }

        // Selections saved in onRestoreInstanceState can only be applied once the spinners and
        // adapter exist, which is here, and only once, so a later bind keeps the user's choice.
        savedState?.let { bundle ->
            restoreState(bundle)
            savedState = null
        }
    }

    /**
     * Results are observed on the main thread because the handlers change adapter contents and the
     * button's enabled state.
     */
    override fun onAttached() {
        super.onAttached()
        // A storage event reloads the whole path list, while a content-path event only redraws the
        // existing items.
        subscriptions += contentManager.storageEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateStoragePaths()
                updateButtonState()
            }
        subscriptions += contentManager.contentPathsEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                storagesAdapter?.notifyDataSetChanged()
                updateButtonState()
            }
    }

    override fun onDetached() {
        // Stops the storage and content-path subscriptions so views are no longer updated after
        // detach; cleared, not disposed, so the next onAttached subscribes again.
        subscriptions.clear()
        contentManager.removeListener(this)
        super.onDetached()
    }

    /**
     * Stores the selected storage paths as strings rather than positions, so a restore finds them
     * by path even if the list order has changed; the values are null when the spinners were never
     * bound.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()
        val source = sourceSpinner
            ?.let { storagesAdapter?.getStoragePath(it.selectedItemPosition) }
        val destination = destinationSpinner
            ?.let { storagesAdapter?.getStoragePath(it.selectedItemPosition) }
        val state = Bundle()
        state.putParcelable("superState", superState)
        state.putString("source", source?.path)
        state.putString("dest", destination?.path)
        return state
    }

    /**
     * Assumes the state is the Bundle built by onSaveInstanceState; any other Parcelable makes the
     * cast throw.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state != null) {
            val bundle = state as Bundle
            val superState = bundle.getParcelable<Parcelable>("superState")
            super.onRestoreInstanceState(superState)
            // the spinner selections are applied later in onBindViewHolder
            savedState = bundle
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // do nothing
    }

    /**
     * One handler serves both spinners, so it dispatches by the spinner's view id.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        when (parent.id) {
            R.id.spinner_source, R.id.spinner_destination -> updateButtonState()
        }
    }

    override fun onDownloadProgress(contentPackage: ContentPackage, percentageDone: Int, bytesPerSecond: Long, remainingSeconds: Long) {
        // empty implementation
    }

    override fun onPostProcessingProgress(contentPackage: ContentPackage, percentageDone: Int, bytesPerSecond: Long, remainingSeconds: Long) {
        // empty implementation
    }

    /**
     * A package finishing or changing state can change whether the source has anything movable, so
     * the button is re-evaluated.
     */
    override fun onContentPackageStateChanged(contentPackage: ContentPackage, oldState: ContentPackageState, newState: ContentPackageState, extra: Any) {
        storagesAdapter?.notifyDataSetChanged()
        updateButtonState()
    }

    private fun performInjection(context: Context) {
        val activity = ContextExtKt.getActivity(context)
        Preconditions.checkArgument(activity is PurpleBaseActivity, "Cannot use outside of PurpleBaseActivity")
        (activity as PurpleBaseActivity).getComponent().inject(this)
    }

    /**
     * The source position is clamped into [0, count-1]. For example, with 3 items and a selected
     * position of -1 it becomes 0, and with 3 items and position 5 it becomes 2.
     */
    private fun updateButtonState() {
        moveContentButton?.let { buttonLocal ->
            sourceSpinner?.let { spinnerSourceLocal ->
                val countSource = spinnerSourceLocal.adapter?.count ?: 0
                val positionSource = Math.max(0, Math.min(countSource -1, spinnerSourceLocal.selectedItemPosition))

                // Compares the clamped source position with the destination's unclamped selected
                // position.
                val sourceEqualsDestination = (positionSource == destinationSpinner?.selectedItemPosition)
                val storagePath = spinnerSourceLocal.getItemAtPosition(positionSource) as? StoragePath

                // Uses the same three filters as MoveButtonClickListener, so the button is enabled
                // only when a click would find packages to move.
                val isMovable = storagePath?.let { path ->
                    val movePackageList = contentManager.getPackages(path)
                        // hide the system package
                        .filter { !ContentPackages.isSystemPackage(it) }
                        // only move COMPLETE items
                        .filter { contentManager.getPackageState(it.id, it.version) == ContentPackageState.DOWNLOAD_COMPLETE }
                        // only move non-high priority items
                        .filter { !it.isHighPriority() }
                    movePackageList.isNotEmpty()
                } ?: false

                buttonLocal.isEnabled = (!sourceEqualsDestination && isMovable)
            }
        }
    }

    /**
     * Reloads the paths with the same blocking collect used in onBindViewHolder, and does nothing
     * before the first bind creates the adapter.
     */
    private fun updateStoragePaths() {
        storagesAdapter?.let { adapter ->
            val paths = contentManager.observeStoragePaths().toList().blockingGet()
            adapter.clear()
            adapter.addAll(paths)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Finds each saved path in the adapter's items by string equality with indexOfFirst, and
     * selects the matching index in each spinner.
     */
    private fun restoreState(bundle: Bundle) {
        val source = bundle.getString("source")
        val dest = bundle.getString("dest")
        storagesAdapter?.items?.let {
            sourceSpinner?.setSelection(it.indexOfFirst { it.path == source })
            destinationSpinner?.setSelection(it.indexOfFirst { it.path == dest })
        }
    }

    companion object : KLogging() {

        /**
         * Captures the button, the preference and the adapter at bind time, and reads the spinner
         * positions only when a click happens.
         */
        private class MoveButtonClickListener(
            private val button: Button,
            private val preference: MoveContentPreference,
            private val adapter: StoragesAdapter
        ) : View.OnClickListener {

            override fun onClick(view: View?) {
                val activity = ContextExtKt.getActivity(button.context) as FragmentActivity

                if (preference.sourceSpinner != null && preference.destinationSpinner != null) {
                    val sourceStoragePath = adapter.getStoragePath(preference.sourceSpinner!!.selectedItemPosition)
                    val destinationStoragePath = adapter.getStoragePath(preference.destinationSpinner!!.selectedItemPosition)

                    val packagesToMove = preference.contentManager.getPackages(sourceStoragePath)
                        // hide the system package
                        .filter { !ContentPackages.isSystemPackage(it) }
                        // only move COMPLETE items
                        .filter { preference.contentManager.getPackageState(it.id, it.version) == ContentPackageState.DOWNLOAD_COMPLETE }
                        // only move non-high priority items
                        .filter { !it.isHighPriority()}
                    // Sums totalSize over the filtered packages only, so system, incomplete and
                    // high-priority packages add nothing.
                    val packagesToMoveSize = packagesToMove.map { it.totalSize }.sum()

                    // The comparison is strict: with 500 free and a 500 total, the
                    // insufficient-space dialog is shown instead of the confirm dialog.
                    if (destinationStoragePath.storage.freeSpace > packagesToMoveSize) {
                        val dialog = ConfirmMoveDialog.newInstance(sourceStoragePath, destinationStoragePath)
                        dialog.show(activity.supportFragmentManager, ConfirmMoveDialog.TAG)
                    } else {
                        val insufficientSpaceDialog = InsufficientSpaceDialog.newInstance()
                        insufficientSpaceDialog.show(activity.supportFragmentManager, InsufficientSpaceDialog.TAG)
                    }
                }
            }

        }

    }

}
