/*
 * Contract for keyed encryption and decryption of byte arrays, and for producing bytes from a
 * SerialBuffer.
 */
package app.serial;

import encryption.EncryptionException;

public interface BufferCipher {
    byte[] decrypt(byte[] data) throws EncryptionException;

    byte[] encrypt(byte[] data) throws EncryptionException;

    void setKey(byte[] key);

     byte[] serialize(SerialBuffer serial_buf) throws EncryptionException;
}
