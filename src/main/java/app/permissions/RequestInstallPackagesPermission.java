/*
 * Handles the install-request operation. grant and setGranted write modes through
 * AppOpsPermissionHelper with REQUEST_INSTALL_OP, while isGranted asks PackageManager whether this
 * app may request installs.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RequestInstallPackagesPermission implements PermissionHandler {

    public static final Companion companion = new Companion();

    private static final Logger LOG;
    private final AppOpsPermissionHelper appOpsHelper;
    private final Context context;

    static {
        Logger logger = LoggerFactory.getLogger(RequestInstallPackagesPermission.class);
        LOG = logger;
    }

    @Inject
    public RequestInstallPackagesPermission(AppOpsPermissionHelper appOpsPermissionHelper, Context context) {
        this.appOpsHelper = appOpsPermissionHelper;
        this.context = context;
    }

    @Override
    public void grant() {
        // Resets the agent's entry to its default mode; the outcome is not checked against
        // isGranted.
        appOpsHelper.setAppOpDefault(AppOpsCodes.REQUEST_INSTALL_OP);
    }

    @Override
    public boolean isGranted() {
        // Reads this app's own status from PackageManager, not the AppOps mode that setGranted
        // writes for other packages.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @Override
    public void promptUser() {
    }

    @Override
    public void setGranted(String pkg, boolean granted) {
        LOG.info("Setting `REQUEST INSTALL APPS` permission for {} to {}", pkg, Boolean.valueOf(granted));
        if (granted) {
            appOpsHelper.allowAppOp(AppOpsCodes.REQUEST_INSTALL_OP, pkg);
        } else {
            appOpsHelper.ignoreAppOp(AppOpsCodes.REQUEST_INSTALL_OP, pkg);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
