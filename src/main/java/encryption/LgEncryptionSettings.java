package encryption;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

/**
 * Internal storage encryption on LG MDM devices. One policy value covers both storages (as
 * {@link LgEncryptionManager#encryptionPolicyFor} makes it: 1 internal, 2 external, 3 both, 4
 * none), so a change of the internal storage keeps the external storage's state.
 */
public class LgEncryptionSettings implements EncryptionSettings2 {
    private final LGMDMManager lgManager;
    private final ComponentName adminComponent;

    @Inject
    public LgEncryptionSettings(LGMDMManager lgManager, @Admin ComponentName adminComponent) {
        this.lgManager = lgManager;
        this.adminComponent = adminComponent;
    }

    private int policy() {
        return lgManager.getEncryptionPolicy(adminComponent);
    }

    @Override
    public void setEncrypted(boolean isEncrypted) {
        final boolean externalEncrypted = policy() == 2 || policy() == 3;
        lgManager.setEncryptionPolicy(adminComponent, LgEncryptionManager.encryptionPolicyFor(isEncrypted, externalEncrypted));
    }

    @Override
    public boolean isStorageEncrypted() {
        return policy() == 1 || policy() == 3;
    }

    @Override
    public boolean isEncryptionSupported() {
        return true;
    }

    @Override
    public boolean isEncryptionEnabled() {
        return isStorageEncrypted();
    }
}
