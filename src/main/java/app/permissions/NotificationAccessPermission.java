/*
 * Manages notification access. The check goes to NotificationPermissionChecker, and the pending
 * list is handled through PendingActionManager. grant queues the injected request only while the
 * check fails. promptUser clears every pending action of the NOTIFICATION_ACCESS_PERMISSION_GRANT
 * type and refreshes the list, so a queued entry stays from a failed grant until promptUser runs.
 */
package app.permissions;

import com.google.inject.Inject;

import lockdown.NotificationAccessPermissionRequest;

import net.quaritor.mobicontrol.appcontrol.NotificationPermissionChecker;

import app.pending.PendingActionManager;
import app.pending.PendingActionType;

public class NotificationAccessPermission implements PermissionHandler {

    private final NotificationPermissionChecker notificationPermissionChecker;
    private final PendingActionManager pendingActionManager;
    private final NotificationAccessPermissionRequest pendingAction;

    @Inject
    public NotificationAccessPermission(NotificationPermissionChecker notificationPermissionChecker,
                                        PendingActionManager pendingActionManager,
                                        NotificationAccessPermissionRequest pendingAction) {
        this.notificationPermissionChecker = notificationPermissionChecker;
        this.pendingActionManager = pendingActionManager;
        this.pendingAction = pendingAction;
    }

    @Override
    public void grant() {
        // Because the check runs first, calling grant again and again after access is granted
        // leaves the pending list untouched.
        if (!isGranted()) {
            pendingActionManager.addIfTypeAbsent(pendingAction);
        }
    }

    @Override
    public boolean isGranted() {
        return notificationPermissionChecker.isGranted();
    }

    @Override
    public void promptUser() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.NOTIFICATION_ACCESS_PERMISSION_GRANT);
        pendingActionManager.refreshPendingList();
    }
}
