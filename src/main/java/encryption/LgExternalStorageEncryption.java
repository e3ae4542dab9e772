package encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SdCardEncryptionApi backed by LGMDMManager. isEncrypted returns the checker's internal test, and
 * setEncrypted rebuilds the whole integer policy from the requested state plus the checker's
 * external test. It writes the policy only when the requested state differs from what isEncrypted
 * reports.
 */
public class LgExternalStorageEncryption implements SdCardEncryptionApi {

    private static final Logger LOG = LoggerFactory.getLogger(LgExternalStorageEncryption.class);

    private final LgEncryptionChecker policyChecker;
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgExternalStorageEncryption(LgEncryptionChecker policyChecker, LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent) {
        this.policyChecker = policyChecker;
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isEncrypted() {
        return policyChecker.isInternalEncrypted();
    }

    @Override
    public void setEncrypted(boolean encrypt) {
        // Worked values: encrypt=true with the external test true gives 3, and with it false gives
        // 2. encrypt=false with the external test true gives 1, and with it false gives 4.
        if (isEncrypted() != encrypt) {
            int policy;
            if (encrypt) {
                if (policyChecker.isExternalEncrypted()) {
                    // Both internal and external storage
                    policy = 3;
                } else {
                    policy = 2;
                }
            } else if (policyChecker.isExternalEncrypted()) {
                policy = 1;
            } else {
                policy = 4;
            }
            LOG.info("setExternalStorageEncryption, applying policy={}", Integer.valueOf(policy));
            // Unlike LgEncryptionManager, this write neither catches exceptions nor takes that
            // class's lock, so a failure reaches the caller.
            galbeRiaManager.setEncryptionPolicy(adminComponent, policy);
        }
    }
}
