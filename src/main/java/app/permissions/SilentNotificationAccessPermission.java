/*
 * Extends UsageStatsPermission and works on the usage-stats app op. grant first tries to allow
 * OPSTR_GET_USAGE_STATS silently through SilentPermissionHelper. It falls back to the parent grant
 * only if the op is still not granted afterwards. setGranted likewise writes the usage-stats op
 * for a given package and does not touch notification access.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.permission.PermissionGrantService;
import app.pending.PendingActionManager;
import app.pending.UsageStatsPermissionAction;

public class SilentNotificationAccessPermission extends UsageStatsPermission {

    private final SilentPermissionHelper silentHelper;

    @Inject
    public SilentNotificationAccessPermission(AppOpsManagerWrapper appOpsWrapper,
                                              PendingActionManager pendingActionManager,
                                              UsageStatsPermissionAction pendingAction,
                                              PermissionGrantService permissionGrantService,
                                              @QualifierAnnotation String packageName,
                                              Context context,
                                              SilentPermissionHelper silentHelper) {
        super(appOpsWrapper, pendingActionManager, pendingAction, permissionGrantService, packageName, context);
        this.silentHelper = silentHelper;
    }

    /**
     * This wrapper gives the helper a callback into the parent grant. Passing this::grant instead
     * would call this override again and recurse.
     */
    private void requestBaseGrant() {
        super.grant();
    }

    @Override
    public void grant() {
        silentHelper.obtainSilently(this::isGranted, this::requestBaseGrant);
    }

    @Override
    public void setGranted(String packageName, boolean granted) {
        silentHelper.setAppOpMode(packageName, granted);
    }
}
