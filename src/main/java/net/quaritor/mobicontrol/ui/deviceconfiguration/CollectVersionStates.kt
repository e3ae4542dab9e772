/*
 * Copies the two strings of each flow emission into the text of wifiVH.value and
 * agentVersionConfigVH.value on the fragment, collecting only while the owner's lifecycle is at
 * least minState.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import app.util3.Tuples.Tuple2

suspend fun collectVersionStates(
    owner: LifecycleOwner,
    minState: Lifecycle.State,
    collectWithLifecycle: Flow<Tuple2<String, String>>,
    fragment: DeviceConfigurationFragment
) {
    // Collection restarts from the start each time minState is reached again.
    owner.lifecycle.repeatOnLifecycle(minState) {
        collectWithLifecycle.collect { (wifiItemState, agentVersionConfigState) ->
            fragment.wifiVH.value.text = wifiItemState
            fragment.agentVersionConfigVH.value.text = agentVersionConfigState
        }
    }
}
