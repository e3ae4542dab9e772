/*
 * Reads and writes the device's default app in CtSettings as a JSON object, mapping
 * CLEAR_DEFAULT_APP to a null app; runCatching turns decode or settings errors into a failed
 * Result.
 */
package net.quaritor.mobicontrol.mdm

import CTOS.CtSettings
import com.google.inject.Inject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

class CastlesDefaultAppMdmSettingsManager @Inject constructor(
    private val settings: CtSettings,
) : MdmSettingsManager {
    companion object {
        const val KEY = "castles.defaultApp"
        private const val CLEAR_DEFAULT_APP = ""
    }

    override fun getSetting(): Result<JsonObject> = runCatching {
        // A stored CLEAR_DEFAULT_APP value reads as null, so callers never see the marker itself.
        val app = settings.defaultApp.takeUnless { it == CLEAR_DEFAULT_APP }
        // The cast holds because a serializable data class encodes to a JSON object.
        Json.Default.encodeToJsonElement(CastlesDefaultAppConfig(app)) as JsonObject
    }

    override fun setSetting(json: JsonObject): Result<Unit> = runCatching {
        val config = Json.Default.decodeFromJsonElement<CastlesDefaultAppConfig>(json)
        // A null app is written back as CLEAR_DEFAULT_APP, the inverse of getSetting.
        settings.defaultApp = config.app ?: CLEAR_DEFAULT_APP
    }
}
