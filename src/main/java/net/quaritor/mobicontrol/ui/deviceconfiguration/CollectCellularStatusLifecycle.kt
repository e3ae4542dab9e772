/*
 * Restarts cellular-status collection whenever the owner reaches minState, cancels it when the
 * owner drops below that state, and returns once the lifecycle is destroyed.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.repeatOnLifecycle

suspend fun collectCellularStatusLifecycle(
    owner: androidx.lifecycle.LifecycleOwner,
    minState: androidx.lifecycle.Lifecycle.State,
    flow: kotlinx.coroutines.flow.Flow<String>,
    fragment: DeviceConfigurationFragment,
) {
    owner.lifecycle.repeatOnLifecycle(minState) { collectCellularStatus(flow, fragment) }
}
