package encryption;

/**
 * Contract for removable storage encryption. Implementations may reject decryption with
 * EncryptionException, as SdCardEncryptor does.
 */
public interface SdCardEncryptionApi {

    /**
     * @return true if supported
     */
    boolean isSupported();

    /**
     * @return true if encrypted
     */
    boolean isEncrypted();

    /**
     * Encrypt or decrypt SD Card storage.
     *
     * @param encrypt whether to encrypt or not.
     * @throws EncryptionException if the operation fails or is not supported
     */
    void setEncrypted(boolean encrypt) throws EncryptionException;

}
