package app.codec;

import com.google.common.primitives.Bytes;

import app.collections.t_2;

public final class ByteUtils {
    public static final ByteUtils INSTANCE = new ByteUtils();

    private ByteUtils() {
    }

    public static final byte[] empty() {
        // Concatenating no arrays yields a zero-length array.
        byte[] byteArrayOf = Bytes.concat();
        t_2.e(byteArrayOf, "concat(...)");
        return byteArrayOf;
    }

    public static final byte[] concat2(byte[] value) {
        t_2.f(value, "value");
        // With one argument the result has the same length and contents as value.
        byte[] byteArrayOf = Bytes.concat(value);
        t_2.e(byteArrayOf, "concat(...)");
        return byteArrayOf;
    }
}
