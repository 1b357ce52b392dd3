package com.raltalor.purple.android.commons.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Shows a loading indicator only once a load has taken longer than [showDelay] ms, and then keeps
 * it for at least [minShowTime] ms, so that quick loads show nothing and the indicator does not
 * flicker. [onVisibilityChanged] is called on the main thread with the new visibility.
 */
class DelayedLoadingIndicator(
        private val showDelay: Long,
        private val minShowTime: Long,
        private val onVisibilityChanged: (Boolean) -> Unit
) {

    private val handler = Handler(Looper.getMainLooper())
    private var wanted = false
    private var shown = false
    private var shownAt = 0L

    private val show = Runnable {
        if (wanted && !shown) {
            shown = true
            shownAt = SystemClock.uptimeMillis()
            onVisibilityChanged(true)
        }
    }

    private val hide = Runnable {
        if (!wanted && shown) {
            shown = false
            onVisibilityChanged(false)
        }
    }

    /**
     * Call on the main thread.
     */
    fun setVisible(visible: Boolean) {
        wanted = visible
        handler.removeCallbacks(show)
        handler.removeCallbacks(hide)
        if (visible) {
            handler.postDelayed(show, showDelay)
        } else if (shown) {
            val remaining = shownAt + minShowTime - SystemClock.uptimeMillis()
            handler.postDelayed(hide, Math.max(0L, remaining))
        }
    }
}
