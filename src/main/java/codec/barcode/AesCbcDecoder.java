/*
 * Supplies the CBC settings for the AES decoding in AesDecoder: a 256-bit derived key, PKCS7
 * padding and one fixed IV, with all the decoded bytes used as ciphertext.
 */
package codec.barcode;

import com.google.inject.Inject;

import eventlog.EventLogger;

import javax.crypto.spec.IvParameterSpec;

public final class AesCbcDecoder extends AesDecoder {

    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final byte[] ZERO_IV = {
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 0, (byte) 0, (byte) 0, (byte) 0
    };

    @Inject
    public AesCbcDecoder(EventLogger eventJournal) {
        super(eventJournal);
    }

    /**
     * No IV travels with the data, so every decoded byte goes to the cipher.
     */
    @Override
    protected byte[] prepareCiphertext(byte[] data) {
        return data;
    }

    @Override
    protected int getKeyBits() {
        return BITS_256;
    }

    @Override
    protected String getTransformation() {
        return TRANSFORMATION;
    }

    /**
     * The data is ignored, so every message is decrypted with the same 16-byte IV.
     */
    @Override
    protected IvParameterSpec buildParams(byte[] data) {
        return new IvParameterSpec(ZERO_IV);
    }
}
