package encryption;

/**
 * Storage encryption state and control. EncryptionModule3 binds it to
 * DevicePolicyInternalEncryptionManager as a singleton.
 */
public interface EncryptionSettings2 {

    /**
     * Encrypts or decrypts the storage
     *
     * @param isEncrypted boolean indicating encryption type
     * @throws EncryptionException on failure
     */
    void setEncrypted(boolean isEncrypted) throws EncryptionException;

    /**
     * Determines if the storage is encrypted
     *
     * @return boolean indicating encryption state
     */
    boolean isStorageEncrypted();

    /**
     * Determines if storage encryption is supported
     *
     * @return boolean for supported indication
     */
    boolean isEncryptionSupported();

    /**
     * Inspects the device's encryption state
     *
     * @return boolean for whether encryption is enabled
     */
    boolean isEncryptionEnabled();

}
