/*
 * Tracks all-files storage access through Environment.isExternalStorageManager and, while that
 * access is missing, queues a storage pending action with PendingActionManager.
 */
package app.permissions;

import android.os.Environment;

import javax.inject.Inject;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.pending.StoragePermissionAction;

public class ExternalStoragePermissionBase implements PermissionHandler {

    protected final PendingActionManager pendingActionManager;
    protected final StoragePermissionAction permissionHelper;

    @Inject
    public ExternalStoragePermissionBase(final PendingActionManager pendingActionManager,
                                         final StoragePermissionAction permissionHelper) {

        this.pendingActionManager = pendingActionManager;
        this.permissionHelper = permissionHelper;
    }

    @Override
    public void grant() {
        if (!isGranted()) {
            // addIfTypeAbsent keeps repeated grant calls from queuing a second action of the same
            // type.
            pendingActionManager.addIfTypeAbsent(permissionHelper);
        }
    }

    @Override
    public boolean isGranted() {
        return Environment.isExternalStorageManager();
    }

    @Override
    public void promptUser() {
        // Clears any queued MANAGE_STORAGE_PERMISSION_GRANT actions and then refreshes, so the
        // pending list reflects the removal.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.MANAGE_STORAGE_PERMISSION_GRANT);
        pendingActionManager.refreshPendingList();
    }
}
