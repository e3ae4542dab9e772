/*
 * Property reference to the Boolean isAdminMode of DeviceConfigurationViewState; its getter keeps
 * the is prefix instead of adding get.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel14 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "isAdminMode",
    "isAdminMode()Z",
    0
) {
    /**
     * Boxes the Boolean; a receiver of another type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).isAdminMode
}
