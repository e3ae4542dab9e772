/*
 * Lifecycle-bound collection: the flow runs only while the owner is at least in minState, and its
 * values are discarded.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

internal suspend fun DeviceConfigurationFragment.collectStateProperty(
    owner: LifecycleOwner,
    minState: Lifecycle.State,
    flow: Flow<*>
) {
    // Below minState the collection is cancelled, then restarted from scratch on return; suspends
    // until the lifecycle is destroyed.
    owner.lifecycle.repeatOnLifecycle(minState) {
        // Only the flow's own side effects do anything here.
        flow.collect()
    }
}
