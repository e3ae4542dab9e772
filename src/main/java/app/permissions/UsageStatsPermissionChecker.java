/*
 * Answers usage-stats queries for the running app without changing anything. isGranted reads the
 * OPSTR_GET_USAGE_STATS mode with checkOpNoThrow for this app's uid and package. Only when the
 * mode is MODE_DEFAULT does it fall back to the boolean from PermissionActions.grantPermissions
 * for PACKAGE_USAGE_STATS. hasPermissionState returns true in every case.
 */
package app.permissions;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.google.inject.Inject;

import app.permission.PermissionActions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageStatsPermissionChecker implements UsageStatsAccessChecker {

    private static final Logger LOG = LoggerFactory.getLogger(UsageStatsPermissionChecker.class);

    private final PermissionActions permissionChecker;
    private final Context context;
    private final AppOpsManager appOpsManager;

    private static final String USAGE_STATS_PERMISSION = "android.permission.PACKAGE_USAGE_STATS";

    @Inject
    public UsageStatsPermissionChecker(PermissionActions permissionChecker, Context context) {
        this.context = context;
        this.permissionChecker = permissionChecker;
        this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    private static boolean isModeAllowed(int mode) {
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    private static boolean isModeDefault(int mode) {
        return mode == AppOpsManager.MODE_DEFAULT;
    }

    private boolean hasUsageStatsPermission() {
        return permissionChecker.grantPermissions(USAGE_STATS_PERMISSION);
    }

    @Override
    public boolean isGranted() {
        // checkOpNoThrow returns MODE_ERRORED instead of throwing, and the checks below read that
        // as not granted.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return isModeAllowed(mode) || (isModeDefault(mode) && hasUsageStatsPermission());
    }

    @Override
    public boolean hasPermissionState() {
        // Logs at info level on every call, then returns true.
        LOG.info("Don't need this permission in lollipop");
        return true;
    }
}
