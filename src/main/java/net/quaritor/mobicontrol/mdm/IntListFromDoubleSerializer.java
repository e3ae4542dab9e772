/*
 * Decodes a JSON array into a list of Ints. Each element may be written as an integer or as a
 * floating-point number with no fractional part. Lists are encoded back with the stock Int list
 * serializer. The single INSTANCE reports the built-in List<Int> descriptor, so schema-driven code
 * sees an ordinary int list. Decoding needs a JsonDecoder because it reads the raw JsonElement
 * tree rather than typed values.
 */
package net.quaritor.mobicontrol.mdm;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.SerializationStrategy;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.descriptors.SerialDescriptor;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.encoding.Decoder;

import kotlinx.serialization.internal.IntSerializer;

import kotlinx.serialization.json.JsonPrimitive;
import kotlinx.serialization.json.JsonDecoder;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlinx.serialization.encoding.Encoder;

public final class IntListFromDoubleSerializer implements KSerializer {
    public static final IntListFromDoubleSerializer INSTANCE = new IntListFromDoubleSerializer();
    /**
     * Borrowed from ListSerializer(IntSerializer), so the descriptor matches the format that
     * serialize writes.
     */
    private static final SerialDescriptor descriptor = BuiltinSerializersKt.ListSerializer(IntSerializer.INSTANCE).getDescriptor();

    private IntListFromDoubleSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Bridge for the raw KSerializer signature; a value that is not a List fails here with
        // ClassCastException before the typed overload runs.
        serialize(encoder, (List) value);
    }

    @Override
    public List<Integer> deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // The cast throws ClassCastException for a non-JSON decoder, and getJsonArray throws for
        // anything that is not an array, so objects and scalars never reach the loop.
        Iterable elements = JsonElementKt.getJsonArray(((JsonDecoder) decoder).decodeJsonElement());
        // Pre-sized to the element count; an empty array yields an empty list.
        ArrayList<Integer> numbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(elements, 10));
        for (JsonElement element : (Iterable<JsonElement>) elements) {
            int number;
            JsonPrimitive primitive = JsonElementKt.getJsonPrimitive(element);
            // Literals such as 3 take this branch, while 3.0 or 1e2 fail the int parse and fall
            // through to the double branch.
            if (JsonElementKt.getIntOrNull(primitive) != null) {
                number = JsonElementKt.getInt(primitive);
            } else {
                Double asDouble = JsonElementKt.getDoubleOrNull(primitive);
                if (asDouble == null) {
                    throw new SerializationException("Expected numeric value but got: " + primitive);
                }
                double doubleValue = JsonElementKt.getDouble(primitive);
                // roundToInt rounds to nearest and clamps values outside the Int range. For
                // example, 2.9999999999 becomes 3 and is kept because the gap is under 1e-9. 2.5
                // becomes 3 but the gap is 0.5, so it is rejected. 3e10 clamps to Int.MAX_VALUE
                // and is also rejected.
                number = MathKt.roundToInt(doubleValue);
                // Only whole numbers are accepted
                if (Math.abs(doubleValue - ((double) number)) > 1.0E-9d) {
                    throw new SerializationException("Cannot convert " + doubleValue + " to Int without losing precision");
                }
            }
            numbers.add(Integer.valueOf(number));
        }
        return numbers;
    }

    public void serialize(Encoder encoder, List<Integer> list) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(list, "value");
        // Output never uses the double form: values are written as plain JSON integers.
        encoder.encodeSerializableValue((SerializationStrategy) BuiltinSerializersKt.ListSerializer(IntSerializer.INSTANCE), list);
    }
}
