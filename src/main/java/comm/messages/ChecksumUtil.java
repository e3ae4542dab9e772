/*
 * Computes a 16-bit additive checksum over a byte range. Each byte is added as an unsigned value,
 * and the running total is kept modulo 65536.
 */
package comm.messages;

import kotlin.jvm.internal.Intrinsics;

public final class ChecksumUtil {
    private static final int BYTE_MASK = 0xff;
    private static final int SHORT_MASK = 0xffff;

    public static final ChecksumUtil INSTANCE = new ChecksumUtil();

    private ChecksumUtil() {
        // utility class
    }

    public static final short computeChecksum(byte[] buf, int start, int length) {
        int start2;
        Intrinsics.checkNotNullParameter(buf, "buf");
        int checksum = 0;
        // A start outside the array falls back to 0, and a non-positive or too-long length means
        // the rest of the array. Example: with a 10-byte buffer, start 3 and length 20, bytes 3 to
        // 9 are summed. An empty array returns 0.
        if (start < 0 || start >= buf.length) {
            start2 = 0;
        } else {
            start2 = start;
        }
        int end = buf.length - start2;
        if (length <= 0 || length > end) {
            end = buf.length - start2;
        } else {
            end = length;
        }
        end += start2;
        start = start2;
        while (start < end) {
            checksum = (checksum + (buf[start++] & BYTE_MASK)) & SHORT_MASK;
        }
        return (short) checksum;
    }
}
