package codec.barcode;

import com.google.inject.Inject;

import app.util2.HashAlgorithm;
import app.util2.Password;
import app.util2.StringUtils;
import errors.DecodeException;
import eventlog.EventLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import kotlin.io.encoding.Base64;

/**
 * Decodes barcode blocks that were encrypted with AES.
 */
public abstract class AesDecoder extends BarcodeDecoder {

    // Static seeds from which the configuration cipher key is derived.
    private static final int[] keySeedA = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00
    };

    private static final int[] keySeedB = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00
    };

    protected static final int BITS_256 = 256;
    protected static final int BITS_128 = 128;

    @Inject
    protected AesDecoder(EventLogger journal) {
        super(journal);
    }

    private static byte[] sha1(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(HashAlgorithm.SHA_1.getAlgorithmName());
        return md.digest(data);
    }

    private static byte[] toBytes(int[] input) {
        byte[] bytes = new byte[input.length];
        for (int i = 0; i < input.length; i++) {
            bytes[i] = (byte) input[i];
        }
        return bytes;
    }

    // Derives the key from the static seeds, salted with the password when one is given.
    private static byte[] deriveKey(Password password, int bits) throws NoSuchAlgorithmException {

        byte[] seedA = toBytes(keySeedA);
        byte[] seedB = toBytes(keySeedB);

        byte[] saltedA, saltedB;

        if (password == null || StringUtils.isNullOrEmpty(password.getValue())) {
            // Since there are no distinct seeds, throw it through the black box.
            saltedA = hashRepeatedly(seedA, 1000);
            saltedB = hashRepeatedly(seedB, 1000);
        } else {
            saltedA = hashRepeatedly(hashWithSecret(seedA, password), 1000);
            saltedB = hashRepeatedly(hashWithSecret(seedB, password), 1000);
        }

        byte[] derivedKey = new byte[bits / 8];
        // The first half of the key comes from the first seed, the second half from the other.
        for (int i = 0; i < (derivedKey.length / 2); i++) {
            derivedKey[i] = saltedA[i];
            derivedKey[(derivedKey.length / 2) + i] = saltedB[i];
        }

        return derivedKey;
    }

    private static byte[] hashRepeatedly(byte[] data, int times) throws NoSuchAlgorithmException {
        byte[] seed = data;
        for (int i = 0; i < times; i++) {
            seed = sha1(seed);
        }
        return seed;
    }

    private static byte[] hashWithSecret(byte[] seed, Password password) throws NoSuchAlgorithmException {
        byte[] secretBytes = password.getBytes();
        byte[] bytes = new byte[secretBytes.length + seed.length];
        System.arraycopy(secretBytes, 0, bytes, 0, secretBytes.length);
        System.arraycopy(seed, 0, bytes, secretBytes.length, seed.length);

        StringUtils.wipe(secretBytes);
        return sha1(bytes);
    }

    /**
     * Decrypts the joined blocks of the metadata object with a key derived from the password
     * and parses the result into a set of blocks.
     */
    @Override
    public BlockSet decodeBlocks(BarcodeMetadata data, Password password) throws DecodeException {

        String base64Encoded = data.joinBlocks();

        byte[] derivedKey = null;
        try {
            derivedKey = deriveKey(password, getKeyBits());

            byte[] ciphertext = Base64.Default.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL)
                    .decode(base64Encoded, 0, base64Encoded.length());

            SecretKeySpec keySpec = new SecretKeySpec(derivedKey, getTransformation());
            Cipher cipher = Cipher.getInstance(getTransformation());

            AlgorithmParameterSpec iv = buildParams(ciphertext);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

            // Process data as necessary prep the data.
            byte[] contents = prepareCiphertext(ciphertext);
            byte[] inputBytes = cipher.doFinal(contents);
            String resultString = new String(inputBytes);

            return BlockSet.parse(resultString);
        } catch (Exception e) {
            throw new DecodeException("Failed AES decoding.", e);
        } finally {
            StringUtils.wipe(derivedKey);
        }

    }

    protected abstract byte[] prepareCiphertext(byte[] data);

    protected abstract AlgorithmParameterSpec buildParams(byte[] data);

    protected abstract int getKeyBits();

    protected abstract String getTransformation();

}
