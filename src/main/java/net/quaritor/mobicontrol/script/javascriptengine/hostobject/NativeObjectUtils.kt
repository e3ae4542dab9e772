/*
 * Converts JSON trees between Rhino script objects and kotlinx.serialization JSON elements, both
 * ways, by recursive descent. convertToKotlinJsonObject walks a NativeObject's ids, recursing
 * through convertToKotlinJsonArray for arrays and convertToKotlinJsonPrimitive for leaves.
 * convertToNativeObject mirrors this with convertToNativeArray and convertPrimitive. No state is
 * kept between calls.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.ScriptableObject

/**
 * Utilities for converting between Rhino and Kotlin JSON structures used in scripts.
 */
object NativeObjectUtils {
    private fun convertPrimitive(primitive: JsonPrimitive): Any {
        return when {
            // Strings are tested first so that quoted content such as "true" or "5" stays a String
            // instead of becoming a Boolean or a number.
            primitive.isString -> primitive.content
            primitive.booleanOrNull != null -> primitive.boolean
            primitive.doubleOrNull != null -> {
                // Whole numbers in Int range become Int and the rest become Double. 42 yields Int
                // 42, while 1.5, 3.0 (its content fails the Int parse) and 3000000000 yield
                // Double.
                if (primitive.intOrNull != null) {
                    primitive.int
                } else {
                    primitive.double
                }
            }

            else -> throw IllegalArgumentException("""${primitive.content} is not a supported format""")
        }
    }

    private fun convertToKotlinJsonArray(array: NativeArray): JsonArray {
        val list = mutableListOf<JsonElement>()
        // Elements are converted in iteration order, so the JsonArray keeps the Rhino array's
        // order. Nested objects and arrays recurse.
        array.forEach { element ->
            when (element) {
                is NativeObject -> list.add(convertToKotlinJsonObject(element))
                is NativeArray -> list.add(convertToKotlinJsonArray(element))
                else -> list.add(convertToKotlinJsonPrimitive(element))
            }
        }
        return JsonArray(list)
    }

    private fun convertToKotlinJsonPrimitive(o: Any?): JsonPrimitive {
        return when {
            o == null -> JsonNull
            o is Boolean -> JsonPrimitive(Context.toBoolean(o))
            // Context.toNumber returns a double, so every number leaves as a Double primitive, and
            // Int 3 becomes 3.0. Any other non-null type throws.
            o is Int || o is Long || o is Double -> JsonPrimitive(Context.toNumber(o))
            o is String -> JsonPrimitive(Context.toString(o))
            else -> throw IllegalArgumentException("""${o.javaClass.name} is not supported""")
        }
    }

    private fun convertToNativeArray(elements: JsonArray): NativeArray {
        // The array is sized to the JSON array's length up front, and each converted value is put
        // at its own index.
        val array = NativeArray(elements.size.toLong())

        for ((i, it) in elements.withIndex()) {
            // JsonNull is a JsonPrimitive, so it must be matched first, because convertPrimitive
            // would throw on it.
            val value: Any? = when (it) {
                is JsonNull -> null
                is JsonPrimitive -> convertPrimitive(it)
                is JsonObject -> convertToNativeObject(it)
                is JsonArray -> convertToNativeArray(it)
            }

            array.put(i, array, value)
        }

        return array
    }

    fun convertToKotlinJsonObject(rhinoObject: NativeObject): JsonObject {
        val kotlinJsonObject = mutableMapOf<String, JsonElement>()
        val ids = rhinoObject.ids
        ids.forEach { id ->
            val key = id as String
            val jsonElement: JsonElement = when (val value = ScriptableObject.getProperty(rhinoObject, key)) {
                is NativeArray -> convertToKotlinJsonArray(value)
                is NativeObject -> convertToKotlinJsonObject(value)
                else -> convertToKotlinJsonPrimitive(value)
            }
            kotlinJsonObject[key] = jsonElement
        }
        return JsonObject(kotlinJsonObject)
    }

    fun convertToNativeObject(kotlinJsonObject: JsonObject): NativeObject {
        val nativeObject = NativeObject()

        for (key in kotlinJsonObject.keys) {
            val element = kotlinJsonObject[key]
            // JsonNull is matched before JsonPrimitive here too, so a key whose JSON value is null
            // becomes a null property.
            when (element) {
                is JsonNull -> nativeObject.put(key, nativeObject, null)
                is JsonPrimitive -> nativeObject.put(key, nativeObject, convertPrimitive(element))
                is JsonObject -> nativeObject.put(key, nativeObject, convertToNativeObject(element))
                is JsonArray -> nativeObject.put(key, nativeObject, convertToNativeArray(element))
                else -> throw IllegalArgumentException("""${element?.javaClass?.name} is not supported""")
            }
        }
        return nativeObject
    }
}
