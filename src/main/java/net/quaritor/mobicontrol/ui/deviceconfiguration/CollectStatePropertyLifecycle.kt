/*
 * Runs collectStatePropertyBlock with the flow and fragment each time the owner reaches minState,
 * and cancels that run when the owner drops below that state.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.repeatOnLifecycle

suspend fun collectStatePropertyLifecycle(
    owner: androidx.lifecycle.LifecycleOwner,
    minState: androidx.lifecycle.Lifecycle.State,
    flow: kotlinx.coroutines.flow.Flow<String>,
    fragment: DeviceConfigurationFragment,
) {
    owner.lifecycle.repeatOnLifecycle(minState) { collectStatePropertyBlock(flow, fragment) }
}
