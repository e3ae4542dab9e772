package encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.galmerio.mdm.MdmPolicyManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the Galmerio sdcard-restriction and storage-encryption policies for the admin component.
 * Both setters return true without writing when the state already matches.
 */
public class GalmerioEncryptionManager {
    private static final Logger LOG = LoggerFactory.getLogger(GalmerioEncryptionManager.class);

    private final MdmPolicyManager policyManager;
    private final ComponentName adminComponent;

    @Inject
    public GalmerioEncryptionManager(MdmPolicyManager policyManager, @Admin ComponentName adminComponent) {
        this.policyManager = policyManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Checks the sdcard restricted state.
     *
     * @return <b>true</b> if the sdcard restriction flag (2) is set,
     *         <b>false</b> otherwise
     */
    public boolean isSdcardRestricted() {
        return (policyManager.getSdcardRestricted(adminComponent) & 2)
                != 0;
    }

    /**
     * Checks the storage encrypted state.
     *
     * @return <b>true</b> if the storage encryption flag (1) is set,
     *         <b>false</b> otherwise
     */
    public boolean isStorageEncrypted() {
        return (policyManager.getStorageEncryption(adminComponent)
                & 1) != 0;
    }


    /**
     * Sets the sdcard restricted state.
     *
     * @param isEnabled the sdcard restricted state
     * @return <b>false</b> if policy setting failed, <b>true</b> otherwise
     */
    public boolean setSdcardRestricted(boolean isEnabled) {
        LOG.info("not supported");
        // Returns early when the state already matches, so the policy is only read and written
        // when a change is needed.
        if (isSdcardRestricted() == isEnabled) {
            return true;
        }

        int policy = policyManager.getSdcardRestricted(adminComponent);

        if (isEnabled) {
            // Sets only the restriction bit and keeps the other bits, e.g. 1 becomes 3.
            policy = policy | 2;
        } else {
            // Clears only the restriction bit and keeps the other bits, e.g. 3 becomes 1.
            policy = policy & (~2);
        }

        if (!policyManager.setSdcardRestricted(adminComponent, policy)) {
            LOG.info("restriction failed");
            return false;
        }
        return true;
    }

    /**
     * Sets the storage encrypted state.
     *
     * @param isEnabled the storage encrypted state
     * @return <b>false</b> if policy setting failed, <b>true</b> otherwise
     */
    public boolean setStorageEncrypted(boolean isEnabled) {
        // An already matching state counts as success and skips the policy write.
        if (isStorageEncrypted() == isEnabled) {
            return true;
        }
        // Writes the whole policy value, 1 or 0, rather than setting a single bit.
        final boolean isSuccessful = policyManager.setStorageEncryption(adminComponent,
                isEnabled ? 1
                        : 0);

        if (!isSuccessful) {
            LOG.warn("policy failed!");
        }
        return isSuccessful;
    }
}
