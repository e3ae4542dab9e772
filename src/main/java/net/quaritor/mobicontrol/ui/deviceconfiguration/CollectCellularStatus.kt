/*
 * Collects the flow to completion, handing each string to a CellularStatusCollector.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.Flow

suspend fun collectCellularStatus(flow: Flow<String>, fragment: DeviceConfigurationFragment) =
    flow.collect(CellularStatusCollector(fragment))
