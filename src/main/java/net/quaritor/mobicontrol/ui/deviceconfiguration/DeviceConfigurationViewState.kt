package net.quaritor.mobicontrol.ui.deviceconfiguration

import app.mvi.ViewState

/**
 * View state for the device configuration header.
 *
 * @property connectionStatusInfo Connection status information.
 * @property isAdminMode Whether the device is in admin mode.
 * @property cellularStatus Device specific value.
 * @property configurationDetails Device specific value.
 * @property manufacturer Device specific value.
 * @property osVersion Device specific value.
 * @property deviceModel Device specific value.
 * @property wifiDetails Device specific value.
 * @property agentVersion Device specific value.
 * @property deviceName Device specific value.
 * @property hasConnectionConfiguration Whether a connection configuration is present.
 * @property enrollmentApprovalPending Whether enrollment approval is pending.
 */
data class DeviceConfigurationViewState(
    val connectionStatusInfo: ConnectionStatusInfo? = null,
    val isAdminMode: Boolean = false,

    val cellularStatus: String = "",
    val configurationDetails: String = "",
    val manufacturer: String = "",
    val osVersion: String = "",
    val deviceModel: String = "",
    val wifiDetails: String = "",
    val agentVersion: String = "",
    val deviceName: String = "",
    val hasConnectionConfiguration: Boolean = false,
    val enrollmentApprovalPending: Boolean = false
) : ViewState
