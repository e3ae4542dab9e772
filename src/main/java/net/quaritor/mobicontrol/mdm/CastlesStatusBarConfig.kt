/*
 * Serializable module-internal config holding a single status bar enable flag.
 */
package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.Serializable

@Serializable
internal data class CastlesStatusBarConfig(
    val enable: Boolean,
)
