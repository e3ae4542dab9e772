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
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * JSON serializer that allows [Int] to accept both primitive Integers and Doubles in payloads.
 * When the JSON payload contains a double value representable as an integer, it is coerced; otherwise a
 * [kotlinx.serialization.SerializationException] is thrown.
 */
@OptIn(ExperimentalSerializationApi::class)
internal object IntFromDoubleSerializer : KSerializer<Int> {
    /**
     * Declared as INT, so schema-driven tooling sees a plain integer.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("IntFromDouble", PrimitiveKind.INT)

    /**
     * Deserializes a JSON element into an [Int].
     *
     * The element can be a numeric primitive. Numeric values provided as doubles are converted to integers as
     * long as they represent an integral value.
     *
     * @param decoder the decoder used to read the JSON payload.
     * @return the integer representation of the JSON numeric value.
     * @throws kotlinx.serialization.SerializationException if the value is not numeric or needs precision loss to
     * represent as an integer.
     */
    override fun deserialize(decoder: Decoder): Int {
        // Works only with the Json format; any other decoder fails this cast with
        // ClassCastException.
        val element = (decoder as JsonDecoder).decodeJsonElement()
        val primitive = element as JsonPrimitive

        return when {
            // Tried first so whole numbers that fit Int skip rounding; quoted numbers like "7"
            // also parse here.
            primitive.intOrNull != null -> primitive.int
            primitive.doubleOrNull != null -> {
                val doubleValue = primitive.double
                // Out-of-range values saturate, so 3e9 becomes Int.MAX_VALUE and the check below
                // rejects it.
                val intValue = doubleValue.roundToInt()

                // Allow exact integers and values close enough to integers
                if (abs(doubleValue - intValue) > 1e-9) {
                    // For example, 5.5 rounds to 6 and is off by 0.5, so it is rejected;
                    // 5.0000000001 passes as 5.
                    throw SerializationException("Cannot convert $doubleValue to Int without losing precision")
                }
                intValue
            }

            else -> throw SerializationException("Expected numeric value but got: $primitive")
        }
    }

    override fun serialize(encoder: Encoder, value: Int) {
        encoder.encodeInt(value)
    }
}
