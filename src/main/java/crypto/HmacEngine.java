/*
 * Computes an HMAC with the JCA Mac for the algorithm named at construction. Data passed to update
 * is buffered in memory and fed to the Mac only when the buffer would overflow or a result is
 * requested. init must supply a key before any result is taken. doFinal serves the Prf interface
 * used by Pbkdf2, while finishSkipping lets a caller leave trailing buffered bytes out of the MAC.
 */
package crypto;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacEngine implements Prf {
    private ByteArrayOutputStream buffer;
    private String algorithm;
    private int macLength;
    private Mac mac;

    public HmacEngine(String algorithm) {
        super();
        this.algorithm = algorithm;
        this.buffer = new ByteArrayOutputStream(4096);
        try {
            this.mac = Mac.getInstance(algorithm);
            this.macLength = this.mac.getMacLength();
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // Feeds the buffered bytes to the MAC in 16-byte chunks, leaving out the last skipBytesFromEnd bytes.
    private void flushBuffered(int skipBytesFromEnd) {
        byte[] buffered = this.buffer.toByteArray();
        // Example: 40 bytes buffered with skipBytesFromEnd 10 gives length 30, fed as 16 and then
        // 14 bytes, and the reset discards the last 10. Only bytes still in the buffer can be
        // skipped, because earlier flushes from update have already reached the Mac.
        int length = buffered.length - skipBytesFromEnd;
        int next;
        for (int offset = 0; offset < length; offset = next) {
            next = offset + 16;
            int chunkLength = next <= length ? 16 : length - offset;
            this.mac.update(buffered, offset, chunkLength);
        }
        this.buffer.reset();
    }

    @Override
    public int getMacLength() {
        return this.macLength;
    }

    @Override
    public byte[] doFinal(byte[] macValue) {
        if (this.buffer.size() > 0) {
            this.flushBuffered(0);
        }
        // The argument is fed to the Mac after any buffered data, and then the MAC is finished.
        return this.mac.doFinal(macValue);
    }

    public byte[] finish() {
        return this.finishSkipping(0);
    }

    public byte[] finishSkipping(int skipBytesFromEnd) {
        if (this.buffer.size() > 0) {
            this.flushBuffered(skipBytesFromEnd);
        }
        return this.mac.doFinal();
    }

    public void update(byte[] core, int offset, int len) {
        try {
            // A single call larger than the buffer is still buffered whole after the flush.
            if (this.buffer.size() + len > 4096) {
                this.flushBuffered(0);
            }
            this.buffer.write(core, offset, len);
            return;
        }
        catch (IllegalStateException illegalStateException) {
            throw new RuntimeException(illegalStateException);
        }
    }

    @Override
    public void init(byte[] core) {
        try {
            SecretKeySpec key = new SecretKeySpec(core, this.algorithm);
            this.mac.init(key);
            return;
        }
        catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }
}
