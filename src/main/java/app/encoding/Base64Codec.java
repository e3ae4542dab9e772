package app.encoding;

import android.util.Base64;

/**
 * Base64 over byte arrays, with the flags of {@link android.util.Base64}: {@link #DEFAULT} writes
 * the standard alphabet with padding and line breaks, and reads text with or without them.
 */
public final class Base64Codec {

    public static final Base64Codec DEFAULT = new Base64Codec(Base64.DEFAULT);

    private final int flags;

    private Base64Codec(int flags) {
        this.flags = flags;
    }

    public byte[] encode(byte[] input, int offset, int length) {
        return Base64.encode(input, offset, length, flags);
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    public byte[] decode(byte[] input, int offset, int length) {
        return Base64.decode(input, offset, length, flags);
    }
}
