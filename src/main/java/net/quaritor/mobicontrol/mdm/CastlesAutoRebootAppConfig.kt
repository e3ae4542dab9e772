/*
 * Serializable auto-reboot schedule: hour and minute go through IntFromDoubleSerializer, plus an
 * enable flag.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
data class CastlesAutoRebootAppConfig(
    @Serializable(with = IntFromDoubleSerializer::class)
    val hour: Int,
    @Serializable(with = IntFromDoubleSerializer::class)
    val minute: Int,
    val enable: Boolean,
)
