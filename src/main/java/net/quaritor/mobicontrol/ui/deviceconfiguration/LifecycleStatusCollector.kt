/*
 * Shows the connection status on the fragment's agent-status view, setting the text and color from
 * the status's resource ids.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

class LifecycleStatusCollector(private val owner: LifecycleOwner, private val minState: Lifecycle.State, private val flow: Flow<ConnectionStatusInfo?>, private val fragment: DeviceConfigurationFragment) {

    suspend fun collect() {
        // repeatOnLifecycle cancels collection when the lifecycle drops below minState and
        // restarts it on return, so collect suspends until the lifecycle is destroyed.
        owner.lifecycle.repeatOnLifecycle(minState) {
            flow.collect { status ->
                status?.let {
                    fragment.agentStatusVH.value.setTextColor(fragment.getResourceColor(status.colorId))
                    fragment.agentStatusVH.value.text = fragment.getString(status.stringId)
                }
            }
        }
    }
}
