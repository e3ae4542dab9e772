/*
 * Supplies the GCM settings for AesDecoder. The decoded bytes start with a 12-byte nonce, followed
 * by 16 bytes and then the rest. Those 16 bytes are moved to the end, which is where the Java GCM
 * cipher reads the authentication tag.
 */
package codec.barcode;

import com.google.inject.Inject;

import eventlog.EventLogger;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.spec.GCMParameterSpec;

public final class AesGcmDecoder extends AesDecoder {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int SALT_LENGTH = 8;
    private static final int IV_LENGTH = 12;
    private static final int CHUNK_SIZE = 16;

    @Inject
    public AesGcmDecoder(EventLogger eventJournal) {
        super(eventJournal);
    }

    @Override
    protected byte[] prepareCiphertext(byte[] data) {

        // Strips the 12-byte nonce; buildParams reads the nonce separately from the same array.
        List<Byte> ciphertext = ArraysKt.drop(data, IV_LENGTH);

        // Reorders the 16-byte authentication tag relative to the rest of the ciphertext.
        List<Byte> tag = CollectionsKt.drop(ciphertext, 16);
        List<Byte> message = CollectionsKt.take(ciphertext, 16);

        // Puts the first 16 bytes last, so 12 + 16 + 40 input bytes become the 40 later bytes
        // followed by the 16 earlier ones.
        List<Byte> reordered = CollectionsKt.plus(tag, message);
        return CollectionsKt.toByteArray(reordered);
    }

    @Override
    protected AlgorithmParameterSpec buildParams(byte[] data) {
        // The first bytes of the data are used as the nonce.
        byte[] salt = CollectionsKt.toByteArray(ArraysKt.take(data, IV_LENGTH));

        // 128-bit authentication tag.
        return new GCMParameterSpec(128, salt);
    }

    @Override
    protected int getKeyBits() {
        return BITS_256;
    }

    @Override
    protected String getTransformation() {
        return TRANSFORMATION;
    }
}
