/*
 * Binds a DynamicMenuItem to an inflated AppMenuItemView by setting its click listener, title and
 * checked state, then loading its normal and selected icons away from the main thread. Icon names
 * go through the ResourceManager's localized file lookup and CommonUtils file resolution, are
 * decoded on the io scheduler, merged into one state-aware drawable, and set on the view on the
 * main thread. The load subscription joins the inherited compositeDisposable. When no icon is
 * named, the icon is cleared instead.
 */
package com.raltalor.purple.android.app.purple.menu

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.status.ResourceManager
import com.raltalor.purple.android.commons.CommonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode
import mu.KLogging
import java.io.File

/**
 * Creates a view holder for a [DynamicMenuItem].
 *
 * @param layoutInflater the inflater used to create the item view
 * @param parent the parent view of the menu
 * @param appResourcesManager the resource manager used to look up the icons
 * @param itemClickListener the item view click listener
 */
class DynamicMenuItemHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup?,
        private val appResourcesManager: ResourceManager,
        private val itemClickListener: View.OnClickListener
) : MenuItemHolder<DynamicMenuItem>((Companion).inflate(layoutInflater, parent)) {

    private val appMenuItemView: AppMenuItemView

    /**
     * Read first inside the icon callable, so the first access may happen on the io thread; the
     * NONE mode does no locking.
     */
    private val context: Context by lazy(LazyThreadSafetyMode.NONE) { itemView.context }

    init {
        // Throws ClassCastException if the root of item_appmenu is not an AppMenuItemView.
        appMenuItemView = itemView as AppMenuItemView
    }

    override fun displayItem(item: DynamicMenuItem) {
        super.displayItem(item)
        itemView.setOnClickListener(itemClickListener)
        val appMenuItem = item.appMenuItem
        appMenuItemView.setCurrentMenuItem(item)
        appMenuItemView.setText(appMenuItem.title)
        appMenuItemView.setCheckable(true)
        appMenuItemView.setChecked(item.isChecked)

        // load icon
        if (!appMenuItem.icon.isNullOrBlank()) {
            // Load errors are caught inside the callable, so a missing or undecodable file gives
            // null bitmaps and a transparent drawable rather than the error branch below.
            val disposable = Single.fromCallable {
                var icon: Bitmap? = null
                var iconSelected: Bitmap? = null
                try {
                    val iconName = appMenuItem.icon
                    val iconNameSelected = appMenuItem.iconSelected
                    // A null resolved file leaves the matching bitmap null.
                    val localizedFile: File? = CommonUtils.resolveFile(context, appResourcesManager.getLocalizedFile(iconName))
                    val localizedFileSelected: File? = CommonUtils.resolveFile(context, appResourcesManager.getLocalizedFile(iconNameSelected))
                    if (localizedFile != null) {
                        // decodeFile returns null for data it cannot decode, which is treated like
                        // a missing file.
                        icon = BitmapFactory.decodeFile(localizedFile.toString())
                    }
                    if (localizedFileSelected != null) {
                        iconSelected = BitmapFactory.decodeFile(localizedFileSelected.toString())
                    }
                } catch (exception: Exception) {
                    logger.warn("Error loading icon for app menu entry: {} cause: {}", appMenuItem.title, exception.message)
                }
                createStateListDrawable(icon, iconSelected, context.getResources())
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ drawable ->
                    // use setIcon to display the current state
                    appMenuItemView.setIcon(drawable)
                }, { throwable ->
                    appMenuItemView.clearIcon()
                    logger.error(throwable) { "Error displaying item: $appMenuItem" }
                })
            // Added to the inherited composite so it is disposed together with it.
            compositeDisposable += disposable
        } else {
            // Clears the icon so this view shows none when the item names no icon.
            appMenuItemView.clearIcon()
        }
    }

    /**
     * Builds the icon drawable: transparent when both bitmaps are null, otherwise a
     * StateListDrawable. With both bitmaps, pressed, activated and selected show the selected icon
     * and every other state shows the normal one. With only the selected bitmap, that bitmap is
     * used for all states. With only the normal bitmap, it is the only entry. StateListDrawable
     * picks the first matching entry, so the wildcard normal entry must be added last.
     */
    private fun createStateListDrawable(icon: Bitmap?, iconSelected: Bitmap?, res: Resources): Drawable {
        val stateDrawable: Drawable
        if (icon == null && iconSelected == null) {
            stateDrawable = ColorDrawable(Color.TRANSPARENT)
        } else {
            stateDrawable = StateListDrawable()

            // selected
            var iconSelectedDrawable: BitmapDrawable? = null
            if (iconSelected != null) {
                iconSelectedDrawable = BitmapDrawable(res, iconSelected)
                // Bounds match the bitmap's pixel size.
                iconSelectedDrawable.setBounds(0, 0, iconSelected.width, iconSelected.height)
                (stateDrawable as StateListDrawable).addState(PRESSED_STATE, iconSelectedDrawable)
                (stateDrawable as StateListDrawable).addState(ACTIVATED_STATE, iconSelectedDrawable)
                (stateDrawable as StateListDrawable).addState(SELECTED_STATE, iconSelectedDrawable)
            }

            // not selected
            if (icon != null) {
                val iconDrawable = BitmapDrawable(res, icon)
                iconDrawable.setBounds(0, 0, icon.width, icon.height)
                (stateDrawable as StateListDrawable).addState(NORMAL_STATE, iconDrawable)
            } else {
                (stateDrawable as StateListDrawable).addState(NORMAL_STATE, iconSelectedDrawable)
            }
        }
        return stateDrawable
    }

    companion object : KLogging() {

        private val PRESSED_STATE = intArrayOf(android.R.attr.state_pressed)
        private val ACTIVATED_STATE = intArrayOf(android.R.attr.state_activated)
        private val SELECTED_STATE = intArrayOf(android.R.attr.state_selected)
        /**
         * WILD_CARD matches any state, which is why it is added after the specific states.
         */
        private val NORMAL_STATE = StateSet.WILD_CARD

        /**
         * Creates a new inflated view for a [Menu Item][MenuItem].
         *
         * @param layoutInflater the [LayoutInflater]
         * @param parent the parent [ViewGroup][android.view.ViewGroup]
         * @return inflated [View]
         */
        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View {
            // With attachToRoot false, the item view is returned unattached and parent supplies
            // only its layout params.
            return layoutInflater.inflate(R.layout.item_appmenu, parent, false)
        }
    }
}
