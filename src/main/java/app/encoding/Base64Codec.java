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

    /**
     * An encoder giving text, with this codec's flags.
     */
    public Encoder newEncoder() {
        return new Encoder(flags);
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    public byte[] decode(byte[] input, int offset, int length) {
        return Base64.decode(input, offset, length, flags);
    }

    /**
     * What an encoder may leave out of its text. {@link #ABSENT_OPTIONAL}: the line breaks, which
     * are optional in Base64 text (it is read the same without them), are left out, so the text is
     * one line.
     */
    public enum Base64Option {
        ABSENT_OPTIONAL(Base64.NO_WRAP);

        private final int flag;

        Base64Option(int flag) {
            this.flag = flag;
        }
    }

    /**
     * Encodes bytes to Base64 text.
     */
    public static final class Encoder {
        private final int flags;

        private Encoder(int flags) {
            this.flags = flags;
        }

        public Encoder withOption(Base64Option option) {
            return new Encoder(flags | option.flag);
        }

        public String encode(byte[] input, int offset, int length) {
            return Base64.encodeToString(input, offset, length, flags);
        }
    }
}
