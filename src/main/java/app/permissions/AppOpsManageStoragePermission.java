/*
 * Handles the manage-storage operation through AppOpsPermissionHelper with MANAGE_STORAGE_OP; it
 * has no prompt and no real status check.
 */
package app.permissions;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to handle the AppOps entry for `MANAGE_EXTERNAL_STORAGE` permission.
 */
public class AppOpsManageStoragePermission implements PermissionHandler {
    private static final Logger LOG = LoggerFactory.getLogger(AppOpsManageStoragePermission.class);

    private final AppOpsPermissionHelper appOpsHelper;

    @Inject
    public AppOpsManageStoragePermission(AppOpsPermissionHelper appOpsHelper) {
        this.appOpsHelper = appOpsHelper;
    }

    @Override
    public void grant() {
        appOpsHelper.setAppOpDefault(AppOpsCodes.MANAGE_STORAGE_OP);
    }

    @Override
    public boolean isGranted() {
        // Returns true without querying AppOps, so it says nothing about the real mode of
        // MANAGE_STORAGE_OP.
        return true;
    }

    @Override
    public void promptUser() {

    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        LOG.info("Setting `MANAGE_EXTERNAL_STORAGE` permission for {} to {}", pkg, granted);
        if (granted) {
            // A granted value of true maps to allowAppOp and false maps to ignoreAppOp for the
            // given package; no other mode is written.
            appOpsHelper.allowAppOp(AppOpsCodes.MANAGE_STORAGE_OP, pkg);
        } else {
            appOpsHelper.ignoreAppOp(AppOpsCodes.MANAGE_STORAGE_OP, pkg);
        }
    }
}
