package codec.barcode;

import com.google.inject.Inject;

import eventlog.EventLogger;
import rh.j_2;
import rh.q_2;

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

        List<Byte> ciphertext = j_2.H(data, 12);

        // Reorders the 16-byte authentication tag relative to the rest of the ciphertext.
        List<Byte> tag = q_2.N(ciphertext, 16);
        List<Byte> message = q_2.o0(ciphertext, 16);

        List<Byte> reordered = q_2.f0(tag, message);
        return q_2.q0(reordered);
    }

    @Override
    protected AlgorithmParameterSpec buildParams(byte[] data) {
        // The first 12 bytes of the data are used as the nonce.
        byte[] salt = q_2.q0(j_2.g0(data, 12));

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
