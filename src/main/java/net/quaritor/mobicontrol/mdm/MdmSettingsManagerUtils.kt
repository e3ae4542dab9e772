package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Utility methods for decoding and encoding JSON payloads using Kotlin serialization.
 */
internal object MdmSettingsManagerUtils {

    /**
     * Decodes the provided [json] into [T] and then applies [task].
     * Captures any exception and returns it in a [Result].
     *
     * @param json the JSON payload to be decoded.
     * @param task the block to run against the decoded payload.
     * @return [Result.success] with the block's return value or [Result.failure] carrying the thrown error.
     */
    inline fun <reified T : Any, R> decodeCatching(json: JsonObject, crossinline task: (T) -> R): Result<R> =
        runCatching {
            // Uses the default Json configuration, so unknown keys fail decoding; exceptions
            // thrown by task are also captured as failures.
            Json.decodeFromJsonElement<T>(json).let(task)
        }

    /**
     * Builds a value via [block] and then encodes it to [JsonObject].
     * Captures any exception and returns it in a [Result].
     *
     * @param block the block building the value.
     * @return [Result.success] with the encoded [JsonObject] or [Result.failure] carrying the thrown error.
     */
    inline fun <reified T : Any> encodeCatching(crossinline block: () -> T): Result<JsonObject> =
        runCatching {
            // A value that encodes to a primitive or an array fails this cast, which also becomes
            // a failure result.
            Json.encodeToJsonElement<T>(block()) as JsonObject
        }
}
