/*
 * Used by the silent usage-stats classes to apply OPSTR_GET_USAGE_STATS through AppOpsModeSetter.
 * obtainSilently runs in a fixed order: try allowAppOp, then ask the caller's condition. It calls
 * the caller's fallback only if the condition still reports false.
 */
package app.permissions;

import android.app.AppOpsManager;

import com.google.inject.Inject;

import app.exceptions2.SettingsException2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SilentPermissionHelper {
    private static final Logger LOG = LoggerFactory.getLogger(SilentPermissionHelper.class);
    private final AppOpsModeSetter appOpsPermissionHelper;

    @Inject
    public SilentPermissionHelper(AppOpsModeSetter appOpsPermissionHelper) {
        this.appOpsPermissionHelper = appOpsPermissionHelper;
    }

    void setAppOpMode(String packageName, boolean granted) {
        appOpsPermissionHelper.setAppOpSilently(AppOpsManager.OPSTR_GET_USAGE_STATS, packageName, granted);
    }

    void obtainSilently(PermissionCondition isPermissionGrantedChecker,
                        PermissionFallback grantRequester) {
        try {
            appOpsPermissionHelper.allowAppOp(AppOpsManager.OPSTR_GET_USAGE_STATS);
        } catch (SettingsException2 ex) {
            LOG.debug("Could not silently obtain usage stats permission, prompting the user", ex);
        }
        // The check runs whether or not allowAppOp threw, so a call that returns normally but
        // leaves the op denied still reaches the fallback.
        if (!isPermissionGrantedChecker.isGranted()) {
            LOG.debug("Could not silently obtain usage stats permission, trying to do that with base class");
            grantRequester.requestGrant();
        }
    }

    /**
     * These small callback interfaces let callers pass method references such as this::isGranted
     * and a private grant wrapper.
     */
    interface PermissionCondition {
        boolean isGranted();
    }

    interface PermissionFallback {
        void requestGrant();
    }
}
