package encryption;

/**
 * Internal storage encryption where the agent has no way to control it (the default encryption
 * module): the storage is not subject to the encryption policy, encryption is not supported or
 * enabled through the agent, and a request to encrypt or decrypt fails.
 */
public class DefaultEncryptionSettings implements EncryptionSettings2 {

    @Override
    public void setEncrypted(boolean isEncrypted) throws EncryptionException {
        throw new EncryptionException("Internal storage encryption is not supported on this device");
    }

    @Override
    public boolean isStorageEncrypted() {
        return false;
    }

    @Override
    public boolean isEncryptionSupported() {
        return false;
    }

    @Override
    public boolean isEncryptionEnabled() {
        return false;
    }
}
