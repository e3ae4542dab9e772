/*
 * Property reference to the wifiDetails string of DeviceConfigurationViewState, carrying its name
 * and JVM getter for reflective lookup.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel5 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "wifiDetails",
    "getWifiDetails()Ljava/lang/String;",
    0
) {
    /**
     * Reads the property directly; any other receiver type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).wifiDetails
}
