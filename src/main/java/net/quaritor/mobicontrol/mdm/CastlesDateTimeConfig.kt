/*
 * Serializable date-time setting holding one Long time, read through LongFromDoubleSerializer.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
data class CastlesDateTimeConfig(
    @Serializable(with = LongFromDoubleSerializer::class)
    val time: Long,
)
