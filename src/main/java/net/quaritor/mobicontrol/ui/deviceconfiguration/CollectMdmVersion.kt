/*
 * Collects the flow to completion, handing each string to an MdmVersionCollector.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlinx.coroutines.flow.Flow

suspend fun collectMdmVersion(flow: Flow<String>, fragment: DeviceConfigurationFragment) {
    flow.collect(MdmVersionCollector(fragment))
}
