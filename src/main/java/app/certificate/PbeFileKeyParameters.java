/*
 * Derives an AES/CBC key by PBKDF2 from a fixed password and a salt read from a stream, and uses
 * it to decrypt a key file. The factory reads the salt and IV in plain and builds a decrypt cipher
 * from this class. It then reads an AesStreamKeyParameters IV and key from the decrypted rest of
 * the stream, so a file is laid out as salt, IV, then the encrypted inner IV and key. Like
 * AesStreamKeyParameters, it refuses encryption.
 */
package app.certificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.storage2.PathProvider;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password-based file key parameters: the salt and IV are read from a stream and the AES key is derived
 * with PBKDF2. Only decryption is supported.
 */
public final class PbeFileKeyParameters extends KeyCipher {

    private static final Logger logger = LoggerFactory.getLogger(PbeFileKeyParameters.class);
    private static final int iterationCount = 3;
    private static final int bitsPerByte = 8;
    private static final String keyDerivationAlgorithm = "PBKDF2withHmacSHA1";
    private static final String algorithmName = "AES";
    private static final String transformationName = algorithmName + "/CBC/PKCS5Padding";
    private static final String password = "<pbe-password>";
    /**
     * Set in the static block; serves as both the PBKDF2 output length and the salt length, e.g.
     * 256 bits gives a 32-byte salt.
     */
    private static final int keySizeBits;
    private static final int ivLength = 16;
    private final byte[] iv;
    private final byte[] salt;
    private final SecretKey secretKey;

    /**
     * salt must be assigned before deriveKey runs, since deriveKey reads the field.
     */
    public PbeFileKeyParameters(final byte[] iv, final byte[] salt) {
        this.salt = salt;
        this.iv = iv;
        this.secretKey = deriveKey();
    }

    public static final Logger getLogger() {
        return logger;
    }

    public static final int getKeySize() {
        return keySizeBits;
    }

    private final SecretKey deriveKey() {
        try {
            char[] passwordChars = password.toCharArray();
            // Asks PBKDF2 for keySizeBits bits after iterationCount rounds over the salt.
            final PBEKeySpec keySpec = new PBEKeySpec(passwordChars, salt, iterationCount, keySizeBits);
            final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(keyDerivationAlgorithm);
            final byte[] encoded = secretKeyFactory.generateSecret(keySpec).getEncoded();
            // The derived key is tagged with the PBKDF2 algorithm, so its raw bytes are rewrapped
            // as an AES key to match the AES transformation.
            return new SecretKeySpec(encoded, algorithmName);
        } catch (final NoSuchAlgorithmException | InvalidKeySpecException e) {
            // Rethrown as is, without declaring it
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the inner AES parameters, not a PbeFileKeyParameters, or null when the file is
     * unreadable or cannot be parsed.
     */
    public static final AesStreamKeyParameters loadFromEnvironment(final String filePath, final PathProvider fileEnvironment) {
        return factory.loadFromFile(filePath, fileEnvironment);
    }

    public static final PbeFileKeyParameters readFrom(final InputStream inputStream) throws IOException {
        return factory.readSaltAndIv(inputStream);
    }

    private static final AesStreamKeyParameters readFromStream(final InputStream stream) throws IOException {
        return factory.readCipherParameters(stream);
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
    protected void saveParameters(final byte[] bytes, final AlgorithmParameters algorithmParameters) {
        // We already have the parameters...
    }

    @Override
    protected IvParameterSpec createParameterSpec(final int chunkSize) {
        return new IvParameterSpec(iv);
    }

    @Override
    public Cipher createEncryptCipher() {
        throw new IllegalStateException("File-based key parameters can no longer be used for encryption!");
    }

    /**
     * Same unchecked rethrow as in AesStreamKeyParameters, used by deriveKey.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }


    public static final class PbeFileKeyFactory {
        private PbeFileKeyFactory() {
        }

        /**
         * One stream carries both layers: readSaltAndIv consumes the plain header, and the
         * CipherInputStream decrypts whatever follows it. If Preconditions.fail returns, the
         * method yields null.
         */
        private final AesStreamKeyParameters readCipherParameters(final InputStream inputStream) throws IOException {
            final PbeFileKeyParameters parameters = readSaltAndIv(inputStream);
            final Cipher cipher = parameters.createDecryptCipher();
            if (cipher != null) {
                final CipherInputStream stream = new CipherInputStream(inputStream, cipher);
                AesStreamKeyParameters params = AesStreamKeyParameters.readFrom(stream);
                if (params != null) {
                    return params;
                }
            }
            Preconditions.fail("Could not create cipher despite finding file. This should never happen!");
            return null;
        }

        public final AesStreamKeyParameters loadFromFile(final String alias, final PathProvider environment) {
            AesStreamKeyParameters params = null;
            // Joins the data directory and alias with no separator, so one of the two strings must
            // supply it.
            final File keyFile = new File(environment.getDataDirectory() + alias);
            // An unreadable file, or any exception while reading, leaves params null; errors are
            // only logged.
            if (keyFile.canRead()) {
                try (FileInputStream inputStream = new FileInputStream(keyFile)) {
                    params = readFromStream(inputStream);
                } catch (final Exception e) {
                    logger.error("read exception: ", e);
                }
            }
            return params;
        }

        /**
         * Reads the salt before the IV, the opposite order from
         * AesStreamKeyParameters.readParameters; a short read of either throws IOException.
         */
        public final PbeFileKeyParameters readSaltAndIv(final InputStream inputStream) throws IOException {
            final int keyBytes = getKeySize() / bitsPerByte;
            final byte[] saltBits = new byte[keyBytes];
            if (inputStream.read(saltBits) < keyBytes) {
                throw new IOException("Failed to read salt");
            }
            final byte[] iv = new byte[ivLength];
            if (inputStream.read(iv) < ivLength) {
                throw new IOException("Failed to read IV");
            }
            return new PbeFileKeyParameters(iv, saltBits);
        }
    }

    static {
        keySizeBits = KeyCipher.getMaxKeyLength(transformationName, 256);
    }

    public static final PbeFileKeyFactory factory = new PbeFileKeyFactory();
}
