/*
 * Encrypts setting values with a primary key and decrypts them according to the marker prefix they
 * carry. Encrypted output is PREFIX_PRIMARY followed by Base64 ciphertext. Values marked with
 * PREFIX_FILE or PREFIX_ANDROID_KEYSTORE are legacy formats: decrypt rejects them with
 * SettingsLoadException so the caller can switch to decryptLegacy. Keys are created lazily, and
 * every failure path returns the input bytes unchanged instead of throwing.
 */
package app.settings;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.certificate.KeyCipher;
import app.certificate.KeyFactory2;
import app.certificate.PbeFileKeyParameters;
import app.encoding.Base64Codec;
import app.storage2.PathProvider;

public class ValueEncryptor implements ValueCipher {

    public static final String DB_KEY_NAME = "dbkey";
    private static final Logger LOG = LoggerFactory.getLogger(ValueEncryptor.class);

    static final byte[] PREFIX_PRIMARY = "%^;!@".getBytes(StandardCharsets.UTF_8);
    static final byte[] PREFIX_FILE = "#^;!@".getBytes(StandardCharsets.UTF_8);
    static final byte[] PREFIX_ANDROID_KEYSTORE = "$^;!@".getBytes(StandardCharsets.UTF_8);

    /**
     * These fields are set only by the lazy constructor. With a non-null KeyCipher passed to the
     * other constructor they stay null, and initKeys never reaches the providers because all three
     * keys are already set.
     */
    private PathProvider context;
    private String keyAlias;
    private KeyFactory2 defaultKeyProvider;
    private KeyFactory2 androidKeyStoreProvider;

    private KeyCipher primaryKey;
    private KeyCipher fileKey;
    private KeyCipher androidKey;

    public ValueEncryptor(@NotNull String keyAlias, KeyFactory2 defaultKeyProvider, KeyFactory2 androidKeyStoreProvider, PathProvider ctx) {
        this.keyAlias = keyAlias;
        this.defaultKeyProvider = defaultKeyProvider;
        this.androidKeyStoreProvider = androidKeyStoreProvider;
        this.context = ctx;
    }

    /**
     * Uses one cipher for all three roles, so primary and legacy formats decrypt with the same
     * key.
     */
    public ValueEncryptor(KeyCipher keyCipher) {
        primaryKey = keyCipher;
        fileKey = keyCipher;
        androidKey = keyCipher;
    }

    /**
     * Creates only the keys still missing, so a provider that returns null is asked again on the
     * next call.
     */
    private void initKeys() {
        if (primaryKey == null) {
            primaryKey = defaultKeyProvider.create(keyAlias);
        }

        if (fileKey == null) {
            fileKey = PbeFileKeyParameters.loadFromEnvironment(DB_KEY_NAME, context);
        }

        if (androidKey == null) {
            androidKey = androidKeyStoreProvider.create(keyAlias);
        }
    }

    /**
     * Returns the input unchanged when there is no cipher or the prefix does not match. Otherwise
     * the bytes after the prefix are Base64-decoded and decrypted. Any exception is logged, and
     * the original, still-prefixed value is returned.
     */
    private byte[] decryptPayload(byte[] value, byte[] prefix, Cipher decryptCipher) {
        if (decryptCipher == null || !startsWithPrefix(value, prefix)) {
            LOG.debug("Skipping decryption and returning value as is");
            return value;
        }

        int length = value.length - prefix.length;
        byte[] payload = new byte[length];

        System.arraycopy(value, prefix.length, payload, 0, length);
        try {
            return decryptCipher.doFinal(Base64Codec.DEFAULT.decode(payload, 0, length));
        } catch (Exception e) {
            LOG.error("Failed to decrypt, returning value as is", e);
            return value;
        }
    }

    /**
     * Compares byte by byte and stops at the first mismatch; a value shorter than the prefix never
     * matches.
     */
    private static boolean startsWithPrefix(byte[] value, byte[] prefix) {
        if (value.length < prefix.length) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < prefix.length; i++) {
            result = (value[i] == prefix[i]);
            if (!result) {
                return result;
            }
        }
        return result;
    }

    @Override
    public byte[] decryptLegacy(byte[] value) {
        initKeys();
        // Keystore-prefixed values use the keystore key. Anything else is tried with the file key,
        // and a value without PREFIX_FILE, including a primary-format one, comes back unchanged
        // from decryptPayload.
        if (startsWithPrefix(value, PREFIX_ANDROID_KEYSTORE)) {
            if (androidKey == null) {
                LOG.warn("Could not find Android-only decryption key, returning value as is");
                return value;
            }
            return decryptPayload(value, PREFIX_ANDROID_KEYSTORE, androidKey.createDecryptCipher());
        } else {
            if (fileKey == null) {
                LOG.warn("Could not find file-based decryption key, returning value as is");
                return value;
            }
            return decryptPayload(value, PREFIX_FILE, fileKey.createDecryptCipher());
        }
    }

    @Override
    public byte[] decrypt(byte[] value) throws SettingsLoadException {
        // This legacy check runs before initKeys, so rejecting a legacy value creates no keys.
        if (startsWithPrefix(value, PREFIX_FILE) || startsWithPrefix(value, PREFIX_ANDROID_KEYSTORE)) {
            throw new SettingsLoadException();
        }
        initKeys();
        if (primaryKey == null) {
            LOG.warn("Could not find primary decryption key, returning value as is");
            return value;
        }
        return decryptPayload(value, PREFIX_PRIMARY, primaryKey.createDecryptCipher());
    }

    @Override
    public byte[] encrypt(byte[] value) {
        initKeys();
        if (primaryKey == null) {
            LOG.warn("Could not find primary encryption key, returning value as is");
            return value;
        }
        final Cipher encryptCipher = primaryKey.createEncryptCipher();

        try {
            byte[] encrypted = encryptCipher.doFinal(value);
            // The value is prefixed below with PREFIX_PRIMARY, which is the layout decrypt
            // expects.
            byte[] base64Encrypted = Base64Codec.DEFAULT.encode(encrypted, 0, encrypted.length);

            byte[] encryptedValue = new byte[PREFIX_PRIMARY.length + base64Encrypted.length];

            System.arraycopy(PREFIX_PRIMARY, 0, encryptedValue, 0, PREFIX_PRIMARY.length);
            System.arraycopy(base64Encrypted, 0, encryptedValue, PREFIX_PRIMARY.length, base64Encrypted.length);

            return encryptedValue;
        } catch (Exception e) {
            LOG.error("Failed to encrypt provided value, returning it as is", e);
            return value;
        }
    }
}
