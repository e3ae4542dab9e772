/*
 * Property reference to the Boolean hasConnectionConfiguration of DeviceConfigurationViewState,
 * with a getter descriptor returning a primitive boolean.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel9 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "hasConnectionConfiguration",
    "getHasConnectionConfiguration()Z",
    0
) {
    /**
     * Boxes the Boolean on return; a receiver of another type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).hasConnectionConfiguration
}
