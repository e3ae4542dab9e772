/*
 * Serializable NTP settings: server, port, auto-update flag and interval, with both integers
 * decoded through IntFromDoubleSerializer.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
data class CastlesNtpConfig(
    val server: String,
    @Serializable(with = IntFromDoubleSerializer::class)
    val port: Int,
    val autoUpdate: Boolean,
    @Serializable(with = IntFromDoubleSerializer::class)
    val interval: Int
)
