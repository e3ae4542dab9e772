/*
 * Serializable pair of old and new factory passwords, both required strings.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
data class CastlesFactoryPasswordConfig(
    val oldPassword: String,
    val newPassword: String,
)
