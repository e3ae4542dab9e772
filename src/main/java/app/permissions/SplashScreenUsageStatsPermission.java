/*
 * isGranted is the inherited usage-stats check from UsageStatsPermissionChecker.
 * hasPermissionState is replaced with an overlay check through Settings.canDrawOverlays, and it is
 * final, so subclasses cannot change it.
 */
package app.permissions;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import app.permission.PermissionActions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashScreenUsageStatsPermission extends UsageStatsPermissionChecker {

    /**
     * This class keeps its own copy because the parent's context field is private.
     */
    private final Context context;
    private static final Logger LOG = LoggerFactory.getLogger(SplashScreenUsageStatsPermission.class);

    @Inject
    public SplashScreenUsageStatsPermission(PermissionActions permissionChecker, Context context) {
        super(permissionChecker, context);
        this.context = context;
    }

    @Override
    public final boolean hasPermissionState() {
        // reports the draw-over-other-apps permission; treated as granted when it cannot be checked
        boolean isUsageStatsAccessGranted = true;
        try {
            // Only SecurityException is caught; any other runtime exception reaches the caller.
            isUsageStatsAccessGranted = Settings.canDrawOverlays(context);
        } catch (SecurityException ex) {
            LOG.error("unexpected SecurityException in SplashScreen", ex);
        }
        return isUsageStatsAccessGranted;
    }
}
