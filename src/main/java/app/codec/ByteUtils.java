/*
 * Static helpers that build byte arrays through Guava's Bytes.concat: empty yields a zero-length
 * array, and concat2 yields a new array holding the same bytes as its single argument.
 */
package app.codec;

import com.google.common.primitives.Bytes;

import kotlin.jvm.internal.Intrinsics;

public final class ByteUtils {
    public static final ByteUtils INSTANCE = new ByteUtils();

    private ByteUtils() {
    }

    public static final byte[] empty() {
        byte[] byteArrayOf = Bytes.concat();
        Intrinsics.checkNotNullExpressionValue(byteArrayOf, "concat(...)");
        return byteArrayOf;
    }

    public static final byte[] concat2(byte[] value) {
        Intrinsics.checkNotNullParameter(value, "value");
        byte[] byteArrayOf = Bytes.concat(value);
        Intrinsics.checkNotNullExpressionValue(byteArrayOf, "concat(...)");
        return byteArrayOf;
    }
}
