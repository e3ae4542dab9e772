/*
 * SD card encryption API for devices without support: it reports unsupported and unencrypted, and
 * setEncrypted only logs the request.
 */
package encryption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsupportedEncryptionManager implements SdCardEncryptionApi {
    private static final Logger LOG = LoggerFactory.getLogger(UnsupportedEncryptionManager.class);

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public void setEncrypted(final boolean isEncrypted) {
        // Both true and false land here; no state changes, so isEncrypted stays false.
        LOG.debug("Managed Encryption/Decryption on this device is not supported");
    }
}
