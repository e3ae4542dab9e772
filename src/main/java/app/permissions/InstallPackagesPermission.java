/*
 * Handles the install-packages permission. grant asks AppOpsModeSetter to allow the
 * "android:request_install_packages" op, and isGranted reads the result through
 * PackageManager.canRequestPackageInstalls. grant only tries the silent route: a
 * SettingsException2 is logged at debug level, nothing is queued, and promptUser does nothing.
 * setGranted passes a package name and a flag to setAppOpSilently for the same op.
 */
package app.permissions;

import android.content.Context;

import com.google.inject.Inject;

import app.exceptions2.SettingsException2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class InstallPackagesPermission implements PermissionHandler {
    /**
     * App op name for requesting package installs
     */
    private static final String INSTALL_PACKAGES_OP = "android:request_install_packages";
    public static final Companion Companion = new Companion();
    private final AppOpsModeSetter appOpsPermissionHelper;
    private final Context context;
    private static final Logger LOG = LoggerFactory.getLogger(InstallPackagesPermission.class);

    @Inject
    public InstallPackagesPermission(AppOpsModeSetter appOpsPermissionHelper,
                                     Context context) {
        this.appOpsPermissionHelper = appOpsPermissionHelper;
        this.context = context;
    }

    /**
     * Make an attempt to grant this permission silently, log if this fails.
     */
    @Override
    public void grant() {
        try {
            // allowAppOp receives only the op name; AppOpsModeSetter chooses the target package.
            appOpsPermissionHelper.allowAppOp(INSTALL_PACKAGES_OP);
        } catch (final SettingsException2 e) {
            LOG.debug("Could not silently obtain install packages permission, prompting the user", e);
        }
    }

    @Override
    public void promptUser() {
        // no user prompt for this permission
    }

    @Override
    public boolean isGranted() {
        // canRequestPackageInstalls answers for the calling app only, not for the package that
        // setGranted changed.
        return context.getPackageManager().canRequestPackageInstalls();
    }

    @Override
    public void setGranted(final String agentPackageName, final boolean isGranted) {
        // agentPackageName may name any package, and isGranted above never reads that package
        // back.
        appOpsPermissionHelper.setAppOpSilently(INSTALL_PACKAGES_OP, agentPackageName, isGranted);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
