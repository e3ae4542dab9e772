/*
 * Forwards each emitted Boolean to the activity's showLogoutOption, so the logout option follows
 * the flow's latest value.
 */
package net.quaritor.mobicontrol.lockdown.auth

import kotlinx.coroutines.flow.FlowCollector

internal class LogoutOptionCollector(private val activity: LockdownDeviceSessionPinActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onLogoutOptionChanged(value)
    }

    private fun onLogoutOptionChanged(value: Boolean) {
        activity.showLogoutOption(value)
    }
}
