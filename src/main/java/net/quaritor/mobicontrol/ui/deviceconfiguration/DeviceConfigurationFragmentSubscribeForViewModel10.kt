/*
 * Property reference to the Boolean enrollmentApprovalPending of DeviceConfigurationViewState,
 * with its JVM getter descriptor returning a primitive boolean.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration

import kotlin.jvm.internal.PropertyReference1Impl

internal object DeviceConfigurationFragmentSubscribeForViewModel10 : PropertyReference1Impl(
    DeviceConfigurationViewState::class.java,
    "enrollmentApprovalPending",
    "getEnrollmentApprovalPending()Z",
    0
) {
    /**
     * Boxes the Boolean on return; a receiver of another type throws ClassCastException.
     */
    override fun get(receiver: Any?): Any? = (receiver as DeviceConfigurationViewState).enrollmentApprovalPending
}
