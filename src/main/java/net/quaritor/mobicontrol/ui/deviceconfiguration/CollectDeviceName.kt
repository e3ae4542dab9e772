/*
 * Writes each device name and enrollment flags from the flow onto the configuration fragment's
 * views, only while the owner's lifecycle is at least minState.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import app.util3.Tuples.Tuple3

suspend fun collectDeviceName(
    owner: LifecycleOwner,
    minState: Lifecycle.State,
    collectWithLifecycle: Flow<Tuple3<String, Boolean, Boolean>>,
    fragment: DeviceConfigurationFragment
) {
    // Suspends until the owner is destroyed, cancelling collection below minState and restarting
    // it when minState is reached again.
    owner.lifecycle.repeatOnLifecycle(minState) {
        collectWithLifecycle.collect { (deviceName, deviceIsConnectedToMC, isEnrolled) ->
            fragment.deviceNameItemTextView.text = deviceName
            fragment.setEnrollmentStatus(deviceIsConnectedToMC, isEnrolled)
        }
    }
}
