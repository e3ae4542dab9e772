/*
 * Reverses the byte order of 32-bit ints; since shouldSwap always returns true, shouldKeep is
 * always false and orderInt always returns the reversed value.
 */
package app.codec;

public final class IntByteSwapper {
    public static final int BYTE_MASK = 255;
    public static final int SHIFT_16 = 16;
    public static final int SHIFT_24 = 24;
    public static final int SHIFT_8 = 8;
    public static final IntByteSwapper INSTANCE = new IntByteSwapper();

    private IntByteSwapper() {
    }

    public static final int reverseBytes(int originalValue) {
        // Each byte is masked out and moved to its mirrored position, e.g. 0x12345678 becomes
        // 0x78563412; masking after the arithmetic shift drops the copied sign bits.
        return ((originalValue & BYTE_MASK) << SHIFT_24) | (((originalValue >> SHIFT_8) & BYTE_MASK) << SHIFT_16) | (((originalValue >> SHIFT_16) & BYTE_MASK) << SHIFT_8) | ((originalValue >> SHIFT_24) & BYTE_MASK);
    }

    public final boolean shouldKeep() {
        return !shouldSwap();
    }

    public final boolean shouldSwap() {
        return true;
    }

    public final int orderInt(int value) {
        return shouldKeep() ? value : reverseBytes(value);
    }
}
