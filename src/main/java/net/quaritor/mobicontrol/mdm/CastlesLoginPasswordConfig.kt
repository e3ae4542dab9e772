/*
 * Serializable holder for two pairs of old and new login password strings.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
data class CastlesLoginPasswordConfig(
    val oldPassword1: String,
    val newPassword1: String,
    val oldPassword2: String,
    val newPassword2: String
)
