/*
 * Adds a silent first attempt to UsageStatsPermission2. grant gives SilentPermissionHelper the
 * inherited isGranted check and a way back to the parent grant. The parent grant registers the op
 * watcher and queues the pending request, and it runs only if the silent attempt left the op
 * denied.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.pending.PendingActionManager;
import app.pending.UsageStatsPermissionAction;

public class SilentUsageStatsPermission extends UsageStatsPermission2 {

    private final SilentPermissionHelper silentHelper;

    @Inject
    public SilentUsageStatsPermission(AppOpsManagerWrapper appOpsWrapper,
                                      PendingActionManager pendingActionManager,
                                      UsageStatsPermissionAction pendingAction,
                                      @QualifierAnnotation String packageName,
                                      Context context,
                                      SilentPermissionHelper silentHelper) {
        super(appOpsWrapper, pendingActionManager, pendingAction, packageName, context);
        this.silentHelper = silentHelper;
    }

    private void requestBaseGrant() {
        // Calls the parent grant directly; passing the override instead would recurse.
        super.grant();
    }

    @Override
    public void grant() {
        silentHelper.obtainSilently(this::isGranted, this::requestBaseGrant);
    }

    @Override
    public void setGranted(String packageName, boolean granted) {
        // Sets or clears OPSTR_GET_USAGE_STATS for the given package without changing the pending
        // list.
        silentHelper.setAppOpMode(packageName, granted);
    }
}
