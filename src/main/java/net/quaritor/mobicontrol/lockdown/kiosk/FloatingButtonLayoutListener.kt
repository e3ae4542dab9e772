/*
 * Unregisters itself on the first global layout pass and then saves the floating button's
 * position, so the save runs once.
 */
package net.quaritor.mobicontrol.lockdown.kiosk

import android.view.ViewTreeObserver

class FloatingButtonLayoutListener constructor(
    private val button: SpeedLockdownFloatingButton
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        button.viewTreeObserver.removeOnGlobalLayoutListener(this)
        button.savePosition()
    }
}
