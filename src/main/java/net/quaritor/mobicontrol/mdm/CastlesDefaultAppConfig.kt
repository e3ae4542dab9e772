/*
 * Serializable default-app setting whose app name may be null.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
data class CastlesDefaultAppConfig(
    val app: String?,
)
