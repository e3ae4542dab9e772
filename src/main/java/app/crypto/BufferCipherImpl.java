package app.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.serial.BufferCipher;
import app.serial.SerialBuffer;
import encryption.EncryptionException;

/**
 * The buffer cipher that comm's module binds (written from its callers: the authentication
 * encoder keys it with 32 bytes and serializes the credentials buffer with it). The cipher the
 * server reads it with is named nowhere; AES-256 in CBC mode with PKCS5 padding was chosen, a
 * fresh random 16-byte IV written before the cipher text and read back from the front.
 */
public class BufferCipherImpl implements BufferCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecureRandom random = new SecureRandom();
    private byte[] key;

    @Override
    public void setKey(byte[] key) {
        this.key = key == null ? null : key.clone();
    }

    @Override
    public byte[] encrypt(byte[] data) throws EncryptionException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws EncryptionException {
        if (data == null || data.length < IV_LENGTH) {
            throw new EncryptionException("Encrypted data is shorter than its IV");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException(e);
        }
    }

    @Override
    public byte[] serialize(SerialBuffer buffer) throws EncryptionException {
        return encrypt(buffer.toByteArray());
    }

    private SecretKeySpec secretKey() throws EncryptionException {
        if (key == null) {
            throw new EncryptionException("No key is set");
        }
        return new SecretKeySpec(key, "AES");
    }
}
