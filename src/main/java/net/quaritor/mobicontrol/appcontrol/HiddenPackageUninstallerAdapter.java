/*
 * Uninstalls packages through the platform PackageManager's deletePackage call and waits on a
 * delete observer for the outcome. Before deleting, it tries to make the agent's own package the
 * recorded installer. It first sets the installer name directly. If a re-read shows that did not
 * take effect, it reinstalls the package's APK with replace-existing through the injected
 * installer adapter. The PackageManager and the agent package name are taken from the injected
 * context at construction.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.application.HiddenPackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic {@link PackageUninstallerAdapter} implementation.
 */
@SuppressWarnings("deprecation")
public class HiddenPackageUninstallerAdapter implements PackageUninstallerAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiddenPackageUninstallerAdapter.class);

    protected final PackageManager packageManager;
    private final PackageInstallerAdapter packageInstaller;
    private final String agentPackageName;

    @Inject
    HiddenPackageUninstallerAdapter(final Context context, final PackageInstallerAdapter packageInstaller) {
        this.packageManager = context.getPackageManager();
        this.agentPackageName = context.getPackageName();
        this.packageInstaller = packageInstaller;
    }

    /**
     * Uninstalls an application and waits for the result.
     *
     * @param packageName - the application package to delete.
     * @param flags       - option flags.
     * @return true if the application was uninstalled successfully otherwise false.
     * @throws InterruptedException if the observer was interrupted while awaiting an uninstallation result.
     */
    private boolean doUninstallApplication(final String packageName, final int flags) throws InterruptedException {
        final HiddenPackageDeleteObserver packageDeleteObserver = getPackageDeleteObserver();
        // The caller's option flags are converted to PackageManager delete flags before they reach
        // deletePackage.
        final int uninstallFlags = ApplicationUninstallationOptions.convertApplicationUninstallationOptionsToPackageManagerFlags(flags);
        doDeletePackage(packageName, packageDeleteObserver, uninstallFlags);
        return PackageObserverUtil.getIsSucceededSynchronously(packageDeleteObserver);
    }

    /**
     * Returns the package's sourceDir, or logs and returns an empty string when the package is
     * unknown, which makes the reinstall step give up.
     */
    private String getApkPath(final String packageName) {
        try {
            final android.content.pm.ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("failed to get apk path for app: {}", packageName, e);
            return "";
        }
    }

    /**
     * Observer creation and the delete call are separate package-private methods, so code in the
     * same package can override either one.
     */
    HiddenPackageDeleteObserver getPackageDeleteObserver() {
        return new HiddenPackageDeleteObserver();
    }

    void doDeletePackage(final String packageName, final HiddenPackageDeleteObserver packageDeleteObserver, final int uninstallFlags) {
        packageManager.deletePackage(packageName, packageDeleteObserver, uninstallFlags);
    }

    /**
     * Makes the agent the installer of a package that is about to be uninstalled,
     * reinstalling the package if the installer cannot be changed directly.
     */
    protected void tryToSetInstallerAsAgent(final String packageName) throws InterruptedException {
        String currentInstallerPkgName = packageManager.getInstallerPackageName(packageName);
        // The agent is already the installer, so there is nothing to change.
        if (agentPackageName.equals(currentInstallerPkgName)) return;
        // A failure to set the installer is only logged at debug level; the re-read below decides
        // whether a reinstall is needed.
        try {
            packageManager.setInstallerPackageName(packageName, agentPackageName);
        } catch (Exception e) {
            LOGGER.debug("failed to make agent({}) as installer package", agentPackageName, e);
        }

        currentInstallerPkgName = packageManager.getInstallerPackageName(packageName);
        if (agentPackageName.equals(currentInstallerPkgName)) return;
        LOGGER.debug("reinstall {} to overwrite its installer", packageName);
        String apkPath = getApkPath(packageName);
        // Without an APK path there is nothing to reinstall, so the method returns and the
        // uninstall goes ahead with the old installer.
        if (apkPath == null || apkPath.isEmpty()) return;

        // Reinstalls the package from its own APK, replacing the existing install.
        packageInstaller.installApplication(apkPath, InstallFlags.INSTALL_REPLACE_EXISTING);
    }

    @Override
    public boolean uninstallApplication(final String packageName, final int flags) throws InterruptedException {
        // The installer change runs first and may throw InterruptedException before any delete is
        // attempted.
        tryToSetInstallerAsAgent(packageName);

        return doUninstallApplication(packageName, flags);
    }
}
