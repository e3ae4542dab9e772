/*
 * Long-press handler that opens DebugActivity from the fragment's current host activity and
 * reports the gesture handled.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import android.view.View
import net.quaritor.mobicontrol.ui.DebugActivity

internal class DeviceConfigurationFragmentSubscribeForViewModel15Listener(
    private val fragment: DeviceConfigurationFragment
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // The activity is read at press time, not when the listener is created.
        DebugActivity.start(fragment.activity)

        // Returning true marks the long press consumed, so Android runs no further long-click
        // handling for this view.
        return true
    }
}
