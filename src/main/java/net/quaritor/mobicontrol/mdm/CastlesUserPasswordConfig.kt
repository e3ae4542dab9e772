/*
 * Serializable module-internal pair of old and new user password strings.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
internal data class CastlesUserPasswordConfig(
    val oldPassword: String,
    val newPassword: String
)
