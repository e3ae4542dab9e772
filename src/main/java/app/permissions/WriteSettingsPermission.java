/*
 * Manages the write-settings operation through AppOpsPermissionHelper with WRITE_SETTINGS_OP.
 * grant resets the agent's entry to its default mode, and setGranted allows or ignores the
 * operation for a given package. The wrapper and the pending action go only to
 * WriteSettingsPermission2.
 */
package app.permissions;

import com.google.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.WriteSettingsPermissionAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to handle the AppOps entry for `WRITE_SETTINGS` permission.
 */
public class WriteSettingsPermission extends WriteSettingsPermission2 {
    private static final Logger LOG = LoggerFactory.getLogger(WriteSettingsPermission.class);

    private final AppOpsPermissionHelper appOpsHelper;

    @Inject
    public WriteSettingsPermission(AppOpsManagerWrapper appOpsManagerWrapper,
                                   PendingActionManager pendingActionManager,
                                   WriteSettingsPermissionAction pendingAction,
                                   AppOpsPermissionHelper appOpsHelper) {
        super(appOpsManagerWrapper, pendingActionManager, pendingAction);
        this.appOpsHelper = appOpsHelper;
    }

    @Override
    public void grant() {
        // No isGranted check or fallback follows, so whatever the default mode grants is the end
        // result.
        appOpsHelper.setAppOpDefault(AppOpsCodes.WRITE_SETTINGS_OP);
    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        LOG.info("Setting `WRITE_SETTINGS` permission for {} to {}", pkg, granted);
        if (granted) {
            // A granted value of true maps to allowAppOp and false maps to ignoreAppOp; no other
            // mode is written.
            appOpsHelper.allowAppOp(AppOpsCodes.WRITE_SETTINGS_OP, pkg);
        } else {
            appOpsHelper.ignoreAppOp(AppOpsCodes.WRITE_SETTINGS_OP, pkg);
        }
    }
}
