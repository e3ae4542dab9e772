/*
 * Adds a step before every uninstall in which the agent tries to become the recorded installer of
 * the target package. It first sets the installer name directly and, if that does not take,
 * reinstalls the package's own APK over itself. The uninstall itself is left to
 * DefaultPlusPackageManagerAdapter. Installing is inherited, so a subclass such as
 * Plus90PackageManagerAdapter changes how the reinstall is done.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specific implementation for uninstalling packages.
 */

class Plus71PackageManagerAdapter extends DefaultPlusPackageManagerAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(Plus71PackageManagerAdapter.class);

    private final PackageManager packageManager;
    /**
     * The agent's own package name, used both for comparison and as the installer name to write.
     */
    private final String agentPackageName;

    @Inject
    Plus71PackageManagerAdapter(Context context) {
        super(context);
        this.packageManager = context.getPackageManager();
        this.agentPackageName = context.getPackageName();
    }

    /**
     * Reads the installed APK location from ApplicationInfo.sourceDir. An unknown package is
     * logged and yields an empty string instead of an exception.
     */
    private String getApkPath(String packageName) {
        try {

            return this.packageManager
                            .getApplicationInfo(packageName, 0)
                            .sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("failed to get apk path for app: {}", packageName, e);
            return "";
        }
    }

    private void tryToSetInstallerAsAgent(String packageName) throws RemoteException, InterruptedException {
        String currentInstallerPkgName = this.packageManager.getInstallerPackageName(packageName);
        // Nothing to do when the agent is already the installer. Calling equals on the agent name
        // also copes with a null installer.
        if (this.agentPackageName.equals(currentInstallerPkgName)) {
            return;
        }

        try {
            // Any exception here is only logged at debug level, because the re-check below decides
            // what happens next.
            this.packageManager.setInstallerPackageName(packageName, this.agentPackageName);
        } catch (Exception e) {
            LOGGER.debug("failed to make agent({}) as installer package", this.agentPackageName, e);
        }

        if (this.agentPackageName.equals(this.packageManager.getInstallerPackageName(packageName))) {
            // mission accomplished
            return;
        }

        // reinstall apk as replace to overwrite installer
        LOGGER.debug("reinstall {} to overwrite its installer", packageName);
        // getApkPath returns "" when the package is not found. The reinstall runs only when
        // apkPath is not empty, and its result is not checked.
        String apkPath = getApkPath(packageName);
        if (!StringUtils.isEmpty(apkPath)) {
            // installApplication dispatches on the runtime type, so on a
            // Plus90PackageManagerAdapter this is the session-based install.
            installApplication(apkPath, InstallFlags.INSTALL_REPLACE_EXISTING);
        }

    }

    @Override
    public boolean uninstallApplication(String packageName, int flags)
            throws RemoteException, InterruptedException {
        // A failed takeover does not stop the uninstall, because only exceptions thrown by this
        // step, not its outcome, affect what follows.
        tryToSetInstallerAsAgent(packageName);
        return super.uninstallApplication(packageName, flags);
    }
}
