package net.quaritor.mobicontrol.mdm

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * JSON serializer that allows [Long] to accept both primitive Longs and Doubles in payloads.
 * When the JSON payload contains a double value representable as a long, it is coerced; otherwise a
 * [kotlinx.serialization.SerializationException] is thrown.
 */
@OptIn(ExperimentalSerializationApi::class)
internal object LongFromDoubleSerializer : KSerializer<Long> {
    /**
     * Declared as LONG, so schema-driven tooling sees a plain integer.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("LongFromDouble", PrimitiveKind.LONG)

    /**
     * Deserializes a JSON element into a [Long].
     *
     * The element can be a numeric primitive. Numeric values provided as doubles are converted to longs as
     * long as they represent an integral value.
     *
     * @param decoder the decoder used to read the JSON payload.
     * @return the long representation of the JSON numeric value.
     * @throws kotlinx.serialization.SerializationException if the value is not numeric or needs precision loss to
     * represent as a long.
     */
    override fun deserialize(decoder: Decoder): Long {
        // Only the Json format is supported; a non-JSON decoder fails this cast, and an object or
        // array fails the next one.
        val element = (decoder as JsonDecoder).decodeJsonElement()
        val primitive = element as JsonPrimitive

        return when {
            // Values such as "1e3" fail here and reach the double branch, which decodes them as
            // 1000.
            primitive.longOrNull != null -> primitive.long
            primitive.doubleOrNull != null -> {
                val doubleValue = primitive.double
                // Beyond 2^53 every double is integral, so for those values the check below can
                // only fail when rounding saturates at the Long limits.
                val longValue = doubleValue.roundToLong()

                // Allow exact integers and values close enough to integers
                if (abs(doubleValue - longValue) > 1e-9) {
                    // For example, 2.5 rounds to 3 and is off by 0.5, so it is rejected.
                    throw SerializationException("Cannot convert $doubleValue to Long without losing precision")
                }
                longValue
            }

            else -> throw SerializationException("Expected numeric value but got: $primitive")
        }
    }

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeLong(value)
    }
}
