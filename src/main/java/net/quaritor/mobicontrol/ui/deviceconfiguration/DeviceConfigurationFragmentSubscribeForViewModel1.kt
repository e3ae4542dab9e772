/*
 * Property reference to the manufacturer string of DeviceConfigurationViewState, carrying the name
 * and JVM getter so reflection can resolve it.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel1 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "manufacturer",
    "getManufacturer()Ljava/lang/String;",
    0
) {
    /**
     * Reads the property directly; a receiver of any other type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).manufacturer
}
