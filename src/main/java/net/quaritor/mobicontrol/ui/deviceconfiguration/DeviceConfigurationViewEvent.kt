/*
 * One-off events sent to the device configuration screen; the sealed hierarchy lets a when over
 * them be exhaustive.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import androidx.annotation.StringRes

internal sealed class DeviceConfigurationViewEvent {
    /**
     * Holds a string resource id, not text, so the receiver resolves the message.
     */
    data class Error(@StringRes val errorMessageId: Int) : DeviceConfigurationViewEvent()
}
