/*
 * Manages the write-settings app op with the pending-action flow. isGranted reads the mode through
 * AppOpsManagerWrapper, and grant queues the injected request while that mode is not allowed.
 * promptUser deletes all WRITE_SETTINGS_PERMISSION_GRANT actions and refreshes the list.
 */
package app.permissions;

import android.app.AppOpsManager;

import com.google.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.pending.WriteSettingsPermissionAction;

public class WriteSettingsPermission2 implements PermissionHandler {

    private final AppOpsManagerWrapper appOpsWrapper;
    private final PendingActionManager pendingActionManager;
    private final WriteSettingsPermissionAction pendingAction;

    @Inject
    public WriteSettingsPermission2(AppOpsManagerWrapper appOpsWrapper,
                                   PendingActionManager pendingActionManager,
                                   WriteSettingsPermissionAction pendingAction) {
        this.appOpsWrapper = appOpsWrapper;
        this.pendingActionManager = pendingActionManager;
        this.pendingAction = pendingAction;
    }

    @Override
    public void grant() {
        if (!isGranted()) {
            pendingActionManager.addIfTypeAbsent(pendingAction);
        }
    }

    @Override
    public boolean isGranted() {
        int mode = appOpsWrapper.checkMode(AppOpsManager.OPSTR_WRITE_SETTINGS);
        // Only MODE_ALLOWED counts. Unlike the usage-stats classes, MODE_DEFAULT is not settled by
        // a permission check, so it reads as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void promptUser() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.WRITE_SETTINGS_PERMISSION_GRANT);
        pendingActionManager.refreshPendingList();
    }
}
