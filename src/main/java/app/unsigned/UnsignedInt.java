package app.unsigned;

/**
 * Kotlin's unsigned int as Java sees it (written from its caller, the snapshot's checksum): an
 * unsigned int is held in the bits of an int, so wrapping a value keeps its bits.
 */
public final class UnsignedInt {
    private UnsignedInt() {
    }

    public static int wrap(int value) {
        return value;
    }
}
