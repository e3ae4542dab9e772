/*
 * Shows each admin-mode value from the Boolean flow on the fragment's agent-mode view, picking the
 * label and color by the value. It also sets or clears a long-click listener on the agent-version
 * row. collect suspends for as long as the flow keeps emitting.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.Flow
import net.quaritor.mobicontrol.core.R

class AdminModeBlock(private val flow: Flow<Boolean>, private val fragment: DeviceConfigurationFragment) {

    suspend fun collect() {
        flow.collect { adminMode ->
            fragment.agentModeVH.value.apply {
                text = fragment.getString(if (adminMode) R.string.admin_mode else R.string.user_mode)
                setTextColor(fragment.getResourceColor(if (adminMode) R.color.details_secondary_bad else R.color.details_secondary_good))
            }
            if (adminMode) {
                fragment.agentVersionConfigVH.root.setOnLongClickListener(DeviceConfigurationFragmentSubscribeForViewModel15Listener(fragment))
            } else {
                fragment.agentVersionConfigVH.root.setOnLongClickListener(null)
            }
        }
    }
}
