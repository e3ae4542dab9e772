package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.Flow

/**
 * The block that `collectStatePropertyLifecycle` repeats while the screen is started (written from
 * its caller): every device name that the state emits is shown in the header's name field, the
 * one text field of the header that the other collectors leave to it.
 */
internal suspend fun collectStatePropertyBlock(flow: Flow<String>, fragment: DeviceConfigurationFragment) {
    flow.collect { deviceName -> fragment.deviceNameItemTextView.text = deviceName }
}
