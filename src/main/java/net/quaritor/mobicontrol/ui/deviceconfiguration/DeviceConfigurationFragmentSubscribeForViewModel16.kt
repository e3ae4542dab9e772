/*
 * Property reference to the cellularStatus string of DeviceConfigurationViewState, carrying its
 * name and JVM getter for reflective lookup.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel16 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "cellularStatus",
    "getCellularStatus()Ljava/lang/String;",
    0
) {
    /**
     * Reads the property directly; any other receiver type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).cellularStatus
}
