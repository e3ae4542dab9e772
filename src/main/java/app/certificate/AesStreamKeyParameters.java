/*
 * Holds an AES/CBC/PKCS5Padding key and IV for a KeyCipher that may only decrypt. An instance gets
 * its values in one of three ways: a fresh random key and IV, raw bytes from the caller, or a
 * stream that the nested factory reads as a 16-byte IV followed by the key bytes. The key length
 * is fixed once per class load in the static block. getSecretKey, getTransformation and
 * createParameterSpec return these stored values, and createEncryptCipher always throws.
 */
package app.certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC key parameters holding the key and IV directly. Only decryption is supported.
 */
public final class AesStreamKeyParameters extends KeyCipher {
    private static final String algorithmName = "AES";
    private static final String transformationName = algorithmName + "/CBC/PKCS5Padding";
    private static final int bitsPerByte = 8;
    /**
     * Set in the static block from KeyCipher.getMaxKeyLength with 256 as the second argument;
     * readParameters reads keySizeBits / 8 key bytes, e.g. 32 when it is 256.
     */
    private static final int keySizeBits;
    private static final int ivLength = 16; // IV length for CBC is always 128 bits, or 16 bytes
    private final byte[] iv;
    private final SecretKey secretKey;

    /**
     * Draws the IV first, then a key of getKeySize() bits, both from the same random source.
     */
    public AesStreamKeyParameters(final SecureRandom random) {
        this.iv = factory.randomIv(random);
        this.secretKey = factory.generateSecretKey(random);
    }

    /**
     * Stores the caller's IV array reference and wraps keyBytes as an AES key whatever their
     * length.
     */
    public AesStreamKeyParameters(final byte[] keyBytes, final byte[] iv) {
        this.iv = iv;
        this.secretKey = new SecretKeySpec(keyBytes, algorithmName);
    }

    public static final int getKeySize() {
        return keySizeBits;
    }

    public static final AesStreamKeyParameters readFrom(final InputStream inputStream) throws IOException {
        return factory.readParameters(inputStream);
    }

    @Override
    protected SecretKey getSecretKey() {
        return secretKey;
    }

    @Override
    protected String getTransformation() {
        return transformationName;
    }

    @Override
    protected void saveParameters(final byte[] iv, final AlgorithmParameters algorithmParameters) {
        // We already have the parameters...
    }

    /**
     * Ignores chunkSize and returns a spec over the same stored IV on every call.
     */
    @Override
    protected IvParameterSpec createParameterSpec(final int chunkSize) {
        return new IvParameterSpec(iv);
    }

    @Override
    public Cipher createEncryptCipher() {
        throw new IllegalStateException("File-based key parameters can no longer be used for encryption!");
    }


    public static final class AesStreamKeyFactory {
        private AesStreamKeyFactory() {
        }

        private byte[] randomIv(final SecureRandom random) {
            final byte[] iv = new byte[ivLength];
            random.nextBytes(iv);
            return iv;
        }

        private SecretKey generateSecretKey(final SecureRandom secureRandom) {
            try {
                final KeyGenerator keyGenerator = KeyGenerator.getInstance(algorithmName);
                keyGenerator.init(getKeySize(), secureRandom);
                return keyGenerator.generateKey();
            } catch (final NoSuchAlgorithmException e) {
                // Rethrown as is, without declaring it
                throw sneakyThrow(e);
            }
        }

        /**
         * Expects the IV first and then getKeySize() / 8 key bytes; with a 256-bit key that is 16
         * + 32 = 48 bytes. A single read returning fewer bytes than requested, including -1 at end
         * of stream, raises IOException.
         */
        public AesStreamKeyParameters readParameters(final InputStream inputStream) throws IOException {
            final byte[] iv = new byte[ivLength];
            if (inputStream.read(iv) < ivLength) {
                throw new IOException("Failed to read IV");
            }
            final int keyBytes = getKeySize() / bitsPerByte;
            final byte[] keyBits = new byte[keyBytes];
            if (inputStream.read(keyBits) < keyBytes) {
                throw new IOException("Failed to read key");
            }
            return new AesStreamKeyParameters(keyBits, iv);
        }

        /**
         * T is inferred as an unchecked type at the call site, so the checked exception escapes
         * without a throws clause; the RuntimeException return type only lets callers write throw
         * so the compiler sees the branch end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    static {
        keySizeBits = KeyCipher.getMaxKeyLength(transformationName, 256);
    }

    public static final AesStreamKeyFactory factory = new AesStreamKeyFactory();
}
