/*
 * Installs and uninstalls packages through the device's PackageManager and reports whether each
 * operation succeeded. Each public operation creates a fresh observer and passes it, with the
 * target and flags, to a package-private do* method. It then reads the outcome from that observer
 * through PackageObserverUtil. Observer creation and the calls into the PackageManager are
 * separate package-private methods, so code in this package can change either one without touching
 * the install and uninstall flow.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManagerInstall;
import android.net.Uri;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.Hidden27PackageInstallObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;

/**
 * Provides access to package manager non-public methods.
 */
public class DefaultPlusPackageManagerAdapter implements PackageManagerAdapter {
    private final Context context;
    private final PackageManager packageManager;

    @Inject
    public DefaultPlusPackageManagerAdapter(final Context context) {
        this.context = context;
        // The PackageManager is looked up once, here, and reused for every later call.
        this.packageManager = context.getPackageManager();
    }

    void doDeletePackage(final String packageName, final PackageDeleteObserver packageDeleteObserver, final int i) {
        // The integer is passed through unchanged as the delete flags, and the observer receives
        // the result.
        packageManager.deletePackage(packageName, packageDeleteObserver, i);
    }

    void doInstallPackage(final Uri packageUri, final Hidden27PackageInstallObserver packageInstallObserver, final int flags, final String installerPackageName) {
        // Goes through the static PackageManagerInstall helper, which is handed the cached manager
        // rather than a new one.
        PackageManagerInstall.installPackage(packageManager, packageUri, packageInstallObserver, flags, installerPackageName);
    }

    PackageDeleteObserver getPackageDeleteObserver() {
        return new PackageDeleteObserver();
    }

    Hidden27PackageInstallObserver getPackageInstallObserver() {
        return new Hidden27PackageInstallObserver();
    }

    @Override
    public boolean installApplication(final String apkPath, final InstallFlags installFlags) throws RemoteException, InterruptedException {
        final Hidden27PackageInstallObserver packageInstallObserver = getPackageInstallObserver();
        final Uri uri = Uri.fromFile(new File(apkPath));
        // The replace-existing bit is always OR-ed in, whatever the caller passed; for example,
        // caller flags of 0 become just the replace-existing flag.
        final int flag = installFlags.getFlag() | InstallFlags.INSTALL_REPLACE_EXISTING.getFlag();
        // This app's own package name is sent as the installer package name.
        final String packageName = context.getPackageName();

        doInstallPackage(uri, packageInstallObserver, flag, packageName);

        // Each call gets its own observer, so results of separate installs never mix.
        return PackageObserverUtil.getIsSucceededSynchronously(packageInstallObserver);
    }

    @Override
    public boolean uninstallApplication(final String packageName, final int uninstallFlags) throws RemoteException, InterruptedException {
        final PackageDeleteObserver packageDeleteObserver = getPackageDeleteObserver();
        // The caller's uninstall option bits are translated into PackageManager delete flags; the
        // raw value never reaches the manager.
        final int flags = ApplicationUninstallationOptions.convertApplicationUninstallationOptionsToPackageManagerFlags(uninstallFlags);

        doDeletePackage(packageName, packageDeleteObserver, flags);

        return PackageObserverUtil.getIsSucceededSynchronously(packageDeleteObserver);
    }
}
