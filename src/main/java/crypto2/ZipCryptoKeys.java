package crypto2;

import net.lingala.zip4j.util.Zip4jUtil;

/**
 * Holds the three 32-bit keys of the traditional ZIP stream cipher. The keys are zero until
 * setPassword runs.
 */
public class ZipCryptoKeys {
    private final int[] keys = new int[3];
    private static final int[] crcTable;

    static {
        // Standard reflected CRC-32 table (polynomial 0xEDB88320), built once when the class
        // loads.
        crcTable = new int[256];

        for (int i = 0; i < 256; ++i) {
            int r = i;

            for (int j = 0; j < 8; ++j) {
                if ((r & 1) == 1) {
                    r = (r >>> 1) ^ 0xEDB88320;
                } else {
                    r >>>= 1;
                }
            }

            crcTable[i] = r;
        }

    }

    private int crc32Update(final int oldCRC, final byte b) {
        // The mask keeps only the low 8 bits, so sign extension of a negative byte has no effect.
        return (oldCRC >>> 8) ^ crcTable[(oldCRC ^ b) & 0xff];
    }

    /**
     * Get next encryption byte.
     */
    public byte nextKeyByte() {
        final int temp = keys[2] | 2;
        // The byte cast keeps only bits 8 to 15 of the product, so int overflow in the
        // multiplication does not matter.
        return (byte) ((temp * (temp ^ 1)) >>> 8);
    }

    /**
     * Set password.
     *
     * @param password Password. Cannot be {@code null}.
     * @param zip      Flag passed on to the password byte conversion.
     */
    public void setPassword(final char[] password, final boolean zip) {
        /* init keys */
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;

        final byte[] bytes = Zip4jUtil.convertCharArrayToByteArray(password, zip);

        // for every byte in password update keys
        for (final byte b : bytes) {
            updateKeys((byte) (b & 0xff));
        }
    }

    public void updateKeys(final byte b) {
        keys[0] = crc32Update(keys[0], b);
        keys[1] = keys[1] + (keys[0] & 0xff);
        // Multiplication wraps modulo 2^32, which the cipher relies on.
        keys[1] = keys[1] * 134775813 + 1;
        // The arithmetic shift sign-extends, but the byte cast keeps exactly the top byte of
        // keys[1].
        keys[2] = crc32Update(keys[2], (byte) (keys[1] >> 24));
    }
}
