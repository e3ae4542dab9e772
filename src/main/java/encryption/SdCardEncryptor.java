/*
 * Implements SdCardEncryptionApi on top of a vendor SecureStorage service for the admin component.
 * Only encryption is supported: setEncrypted rejects decryption and skips enabling when the card
 * already reports encrypted. Status reads require a removable card from SdCardManager and turn any
 * failure into false.
 */
package encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.SecureStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdCardEncryptor implements SdCardEncryptionApi {
    private static final Logger LOG = LoggerFactory.getLogger(SdCardEncryptor.class);
    private final ComponentName adminComponent;
    private final SdCardManager sdCardManager;
    private final SecureStorage secureStorage;

    @Inject
    public SdCardEncryptor(@Admin ComponentName adminComponent, SdCardManager sdCardManager, SecureStorage secureStorage) {
        this.adminComponent = adminComponent;
        this.sdCardManager = sdCardManager;
        this.secureStorage = secureStorage;
    }

    /**
     * Enables SD card encryption.
     *
     * @throws EncryptionException if the encryption mode cannot be set.
     */
    private void enableEncryption() throws EncryptionException {
        try {
            secureStorage.setSdcardEncryption(adminComponent, true);
        } catch (Throwable e) {
            throw new EncryptionException("Failed to set SD card encryption", e);
        }
    }

    @Override
    public boolean isSupported() {
        // Always supported, so isSdCardEncryptionNeeded in EncryptionPolicyHandler depends only on
        // isEncrypted.
        return true;
    }

    @Override
    public boolean isEncrypted() {
        // Stays false when no removable card is present or the query fails.
        boolean result = false;
        try {
            if (hasRemovableSdCard()) {
                // Any status other than the one compared here counts as not encrypted.
                result = secureStorage.getSdcardEncryptionStatus() == 2;
            }
        } catch (Throwable e) {
            // Logged and swallowed, so callers see false instead of an exception.
            LOG.warn("Failed to check", e);
        }
        return result;
    }

    @Override
    public void setEncrypted(boolean isEncrypted) throws EncryptionException {
        // Decryption is refused before any status query.
        if (!isEncrypted) {
            throw new EncryptionException("External storage decryption on this device is not supported");
        }

        // Skipping an already encrypted card makes repeated encrypt requests harmless; with no
        // removable card isEncrypted is false, so enabling is still attempted.
        if (!isEncrypted()) {
            LOG.debug("Encrypting SD card ..");
            enableEncryption();
        }
    }

    boolean hasRemovableSdCard() throws SdCardException {
        return sdCardManager.hasRemovableStorage();
    }
}
