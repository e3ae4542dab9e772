/*
 * Property reference to the configurationDetails string of DeviceConfigurationViewState, carrying
 * its name and JVM getter for reflective lookup.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel18 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "configurationDetails",
    "getConfigurationDetails()Ljava/lang/String;",
    0
) {
    /**
     * Reads the property directly; a receiver of another type throws ClassCastException at the
     * cast.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).configurationDetails
}
