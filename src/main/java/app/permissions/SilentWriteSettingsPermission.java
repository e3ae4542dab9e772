/*
 * Tries to allow the write-settings app op directly through AppOpsModeSetter before using the
 * pending-action route inherited from WriteSettingsPermission2. Unlike SilentPermissionHelper, it
 * does not check the op again after a normal return. The parent grant runs only when allowAppOp
 * throws SettingsException2.
 */
package app.permissions;

import android.app.AppOpsManager;

import com.google.inject.Inject;

import app.exceptions2.SettingsException2;
import app.pending.PendingActionManager;
import app.pending.WriteSettingsPermissionAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SilentWriteSettingsPermission extends WriteSettingsPermission2 {
    private static final Logger LOG = LoggerFactory.getLogger(SilentWriteSettingsPermission.class);
    private final AppOpsModeSetter writeSettingsHelper;

    @Inject
    public SilentWriteSettingsPermission(AppOpsManagerWrapper appOpsWrapper,
                                         PendingActionManager pendingActionManager,
                                         WriteSettingsPermissionAction pendingAction,
                                         AppOpsModeSetter writeSettingsHelper) {
        super(appOpsWrapper, pendingActionManager, pendingAction);
        this.writeSettingsHelper = writeSettingsHelper;
    }

    @Override
    public void grant() {
        try {
            writeSettingsHelper.allowAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS);
        } catch (SettingsException2 ex) {
            LOG.debug("Could not silently obtain write settings permission, prompting the user", ex);
            // The parent grant checks isGranted again and queues the write-settings request only
            // if the op is still not MODE_ALLOWED.
            super.grant();
        }
    }

    @Override
    public void setGranted(String packageName, boolean granted) {
        // The granted flag, true or false, is passed through for any package, and the result is
        // not checked.
        writeSettingsHelper.setAppOpSilently(AppOpsManager.OPSTR_WRITE_SETTINGS, packageName, granted);
    }
}
