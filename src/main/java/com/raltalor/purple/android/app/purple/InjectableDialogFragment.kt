package com.raltalor.purple.android.app.purple

import android.content.Context
import com.raltalor.purple.android.commons.BaseDialogFragment

/**
 * Dialogs that perform dependency injection.
 *
 * Injection happens in [onAttach], before the superclass is attached.
 */
abstract class InjectableDialogFragment : BaseDialogFragment() {

    private var cache: HashMap<Any, Any>? = null

    /**
     * Method to inject component.
     *
     * @param component [PurpleActivityComponent]
     */
    protected abstract fun injectComponent(component: PurpleActivityComponent)

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach, so injected members are already set when
        // superclass attach code runs.
        injectFromContext(context)
        super.onAttach(context)
    }

    private fun injectFromContext(context: Context) {
        // The hosting context must implement ComponentHolder; any other context throws
        // ClassCastException here, before the fragment is attached.
        val component = (context as ComponentHolder).component
        injectComponent(component)
    }

    /**
     * Clear the entries in the cache.
     */
    open fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
