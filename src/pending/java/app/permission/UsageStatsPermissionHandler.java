/*
 * Supplies PermissionControllerBase with the usage-stats specifics. These are the managed
 * permission type, the app-ops name, the named controller used for granting, and the settings
 * helper that enables or disables usage stats. Reset only logs.
 */
package app.permission;

import android.content.Context;

import com.google.inject.Inject;

import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.agent.QualifierAnnotation;
import app.permissions.AppOpsManagerWrapper;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionHelper;

public class UsageStatsPermissionHandler extends PermissionControllerBase {

    private static final Logger LOG = LoggerFactory.getLogger(UsageStatsPermissionHandler.class);

    /**
     * App-ops operation name for usage statistics access, as AppOpsManager uses it.
     */
    private static final String OP_GET_USAGE_STATS = "android:get_usage_stats";
    private final PermissionHandler usageController;
    private final PermissionHelper usageSettings;

    /**
     * Guice treats javax.inject.Named like its own Named, so the controller matches a binding
     * named usage_stats.
     */
    @Inject
    public UsageStatsPermissionHandler(Context context, AppOpsManagerWrapper opsManager,
                                       PermissionHelper usageSettings,
                                       @Named("usage_stats") PermissionHandler usageController,
                                       @QualifierAnnotation String packageName,
                                       AppOpsPermissionStorage storage) {
        super(context, packageName, opsManager, storage);
        this.usageSettings = usageSettings;
        this.usageController = usageController;
    }

    @Override
    protected void resetPermission() {
        // Nothing changes on reset; an info log entry only records the call.
        LOG.info("Do nothing");
    }

    @Override
    protected ManagedPermissionType getOpType() {
        return ManagedPermissionType.APP_USAGE_STATS;
    }

    @Override
    protected String getOpName() {
        return OP_GET_USAGE_STATS;
    }

    @Override
    protected PermissionHandler getGrantController() {
        return usageController;
    }

    @Override
    protected void grantPermission() {
        usageController.grant();
    }

    @Override
    protected void enableAccess() {
        // Access is switched through PermissionHelper, while granting goes through the controller.
        usageSettings.enableUsageStats();
    }

    @Override
    protected void disableAccess() {
        usageSettings.disableUsageStats();
    }
}
