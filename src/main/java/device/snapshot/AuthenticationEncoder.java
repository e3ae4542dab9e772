/*
 * Encrypts a list of character arrays with a key derived from the upper-cased user name and a
 * per-instance random salt. The salt is created once in the constructor and reused by both encrypt
 * and getSalt, so a caller that sends ciphertext together with getSalt's output pairs them with
 * the same salt for as long as this instance lives. encrypt fills a SerialBuffer, sets the cipher
 * key from buildKeyMaterial, then serializes; the key must be set before serialize.
 */
package device.snapshot;

import app.accounts.ConnectionSettings;
import app.codec.ByteUtils;
import app.serial.BufferCipher;
import app.serial.SerialBuffer;
import app.setup.VersionException;
import app.util2.CharArrayCollector;
import app.util2.DigestUtils;
import app.util2.HashAlgorithm;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import encryption.EncryptionException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

public class AuthenticationEncoder {
    private static final int SALT_LENGTH = 8;
    private static final int BLOCK_LENGTH = SALT_LENGTH * 2;
    private static final int HASH_LENGTH = 32;  // key length; filled by repeating the SHA-1 digest
    public static final int RANDOM_BOUND = 256;
    private final ConnectionSettings connectionSettings;
    private final BufferCipher cipher;
    /**
     * Fixed for the lifetime of this instance; a new instance produces a new salt and therefore a
     * different key for the same user.
     */
    private final byte[] salt;

    @Inject
    AuthenticationEncoder(final ConnectionSettings connectionSettings, final BufferCipher cipher) {
        this.connectionSettings = connectionSettings;
        this.cipher = cipher;
        // SecureRandom supplies each of the 8 bytes; RANDOM_BOUND of 256 covers every byte value
        // from 0 to 255 before the cast.
        salt = generateSalt();
    }

    private static byte[] generateSalt() {
        final byte[] saltBuffer = new byte[SALT_LENGTH];

        final Random random = new SecureRandom();

        for (int i = 0; i < SALT_LENGTH; i++) {
            saltBuffer[i] = (byte) random.nextInt(RANDOM_BOUND);
        }

        return saltBuffer;
    }

    private byte[] buildKeyMaterial() throws UnsupportedEncodingException, VersionException {

        final Optional<String> userName = connectionSettings.getUserName();
        // An absent user name becomes the empty string, so the key then depends on the salt alone.
        final byte[] usernameByte = userName.or("").toUpperCase(Locale.ENGLISH).getBytes("UTF-16LE");
        final byte[] keyMaterial = new byte[BLOCK_LENGTH];

        // Only the first 8 bytes of the UTF-16LE name are used, which is 4 characters; a shorter
        // name leaves the remaining bytes zero, for example "ab" fills bytes 0 to 3 and leaves 4
        // to 7 at zero.
        System.arraycopy(usernameByte, 0, keyMaterial, 0, usernameByte.length > SALT_LENGTH ? SALT_LENGTH : usernameByte.length);
        // Bytes 8 to 15 always hold the salt, so keyMaterial is a 16-byte block of name prefix
        // followed by salt.
        System.arraycopy(salt, 0, keyMaterial, SALT_LENGTH, SALT_LENGTH);

        return deriveKey(keyMaterial);
    }

    private static byte[] deriveKey(final byte[] keyMaterial) throws VersionException {
        // A SHA-1 digest is 20 bytes, so it fills key bytes 0 to 19 and the next branch copies its
        // first 12 bytes again into bytes 20 to 31.
        final byte[] hash = DigestUtils.digestBytes(keyMaterial, HashAlgorithm.SHA_1);
        final byte[] key = new byte[HASH_LENGTH];

        System.arraycopy(hash, 0, key, 0, hash.length);    //NOPMD false positive
        if (hash.length < HASH_LENGTH) {
            System.arraycopy(hash, 0, key, hash.length, HASH_LENGTH - hash.length); //NOPMD false positive
        }

        return key;
    }

    public byte[] encrypt(final CharArrayCollector charArrayCollector) throws IOException, EncryptionException, VersionException {
        final SerialBuffer sb = new SerialBuffer();
        for (final char[] value : charArrayCollector.toCharArrays()) {
            sb.writeChars(value);
        }

        // The key is rebuilt on every call, so a user name change in ConnectionSettings takes
        // effect on the next encryption.
        cipher.setKey(buildKeyMaterial());
        return cipher.serialize(sb);
    }

    /**
     * Returns the salt through ByteUtils.concat2 rather than handing out the field directly.
     */
    public byte[] getSalt() {
        return ByteUtils.concat2(salt);
    }
}
