/*
 * Property reference to connectionStatusInfo of DeviceConfigurationViewState, whose getter returns
 * a ConnectionStatusInfo object rather than a primitive or string.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel12 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "connectionStatusInfo",
    "getConnectionStatusInfo()Lnet/quaritor/mobicontrol/ui/deviceconfiguration/ConnectionStatusInfo;",
    0
) {
    /**
     * Returns that object as is; any receiver not of that type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).connectionStatusInfo
}
