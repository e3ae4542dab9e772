/*
 * Calls showError for every Error event from viewEvents while the lifecycle is at least
 * minActiveState. Collection pauses below that state and starts again on re-entry.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import androidx.lifecycle.LifecycleOwner
import util.exhaustive

internal suspend fun DeviceConfigurationFragment.collectErrorEvents(
    lifecycleOwner: LifecycleOwner,
    minActiveState: Lifecycle.State,
    viewEvents: Flow<DeviceConfigurationViewEvent>
) {
    lifecycleOwner.lifecycle.repeatOnLifecycle(minActiveState) {
        viewEvents.collect { viewEvent ->
            when (viewEvent) {
                is DeviceConfigurationViewEvent.Error -> {
                    showError(viewEvent.errorMessageId)
                }
            }.exhaustive
        }
    }
}
