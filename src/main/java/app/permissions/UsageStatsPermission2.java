/*
 * Tracks the usage-stats app op for the injected package using the pending-action flow. When the
 * op is not granted, grant registers this object as an OnOpChangedListener through
 * watchModeExclusively and queues the request. onOpChanged then clears the pending entries and
 * stops watching once a change makes isGranted true. promptUser clears the entries the same way
 * but leaves the listener registered.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.google.inject.Inject;

import app.agent.QualifierAnnotation;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.pending.UsageStatsPermissionAction;

public class UsageStatsPermission2 implements PermissionHandler, AppOpsManager.OnOpChangedListener {

    private static final String USAGE_STATS_PERMISSION = "android.permission.PACKAGE_USAGE_STATS";
    private static final String USAGE_STATS_OP = AppOpsManager.OPSTR_GET_USAGE_STATS;

    private final AppOpsManagerWrapper appOpsWrapper;
    private final PendingActionManager pendingActionManager;
    private final UsageStatsPermissionAction pendingAction;
    private final String packageName;
    private final Context context;

    @Inject
    public UsageStatsPermission2(AppOpsManagerWrapper appOpsWrapper,
                                 PendingActionManager pendingActionManager,
                                 UsageStatsPermissionAction pendingAction,
                                 @QualifierAnnotation String packageName,
                                 Context context) {
        this.appOpsWrapper = appOpsWrapper;
        this.pendingActionManager = pendingActionManager;
        this.pendingAction = pendingAction;
        this.packageName = packageName;
        this.context = context;
    }

    private boolean isNotGranted() {
        return !isGranted();
    }

    private static boolean isModeAllowed(int mode) {
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    private static boolean isModeDefault(int mode) {
        return mode == AppOpsManager.MODE_DEFAULT;
    }

    /**
     * Used only for MODE_DEFAULT; checks PACKAGE_USAGE_STATS for this process's own pid and uid.
     */
    private boolean hasPermission() {
        return context.checkPermission(USAGE_STATS_PERMISSION,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void markGranted() {
        pendingActionManager.deletePendingActionsOfType(PendingActionType.USAGE_STATS_PERMISSION_GRANT);
        pendingActionManager.refreshPendingList();
    }

    @Override
    public void grant() {
        if (isNotGranted()) {
            // The listener is registered before the request is queued, so a change the user makes
            // in answer to the request reaches onOpChanged.
            appOpsWrapper.watchModeExclusively(USAGE_STATS_OP, this);
            pendingActionManager.addIfTypeAbsent(pendingAction);
        }
    }

    @Override
    public boolean isGranted() {
        int mode = appOpsWrapper.checkMode(USAGE_STATS_OP);
        // For example, MODE_ALLOWED gives true at once, MODE_DEFAULT gives true only if the
        // permission check passes, and MODE_IGNORED or MODE_ERRORED gives false.
        return isModeAllowed(mode) || (isModeDefault(mode) && hasPermission());
    }

    @Override
    public void promptUser() {
        markGranted();
    }

    @Override
    public void onOpChanged(String op, String changedPackageName) {
        // All three conditions must hold. Changes for other packages or other ops are ignored, and
        // a change that still leaves the op denied keeps the listener registered. equalsIgnoreCase
        // returns false when changedPackageName is null.
        if (packageName.equalsIgnoreCase(changedPackageName)
                && USAGE_STATS_OP.equals(op)
                && isGranted()) {
            markGranted();
            appOpsWrapper.stopWatching(this);
        }
    }
}
