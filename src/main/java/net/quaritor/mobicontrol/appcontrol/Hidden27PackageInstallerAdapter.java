/*
 * Installs an APK file through PackageManagerInstall.installPackage and blocks until the install
 * observer reports the outcome. installApplication builds a file URI from the path, gets a fresh
 * observer and starts the install with the app itself as the installer package. It then waits
 * through PackageObserverUtil, which is why it can throw InterruptedException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManagerInstall;
import android.net.Uri;

import com.google.inject.Inject;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.Hidden27PackageInstallObserver;
import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;

public class Hidden27PackageInstallerAdapter implements PackageInstallerAdapter {
    private final Context context;
    protected final PackageManager packageManager;

    @Inject
    public Hidden27PackageInstallerAdapter(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * Package-private, so a subclass in the same package can override the install call and the
     * creation of the observer.
     */
    void doInstallPackage(Uri packageUri, Hidden27PackageInstallObserver observer, int installFlags, String installerPackageName) {
        PackageManagerInstall.installPackage(packageManager, packageUri, observer, installFlags, installerPackageName);
    }

    Hidden27PackageInstallObserver getPackageInstallObserver() {
        return new Hidden27PackageInstallObserver();
    }

    @Override
    public boolean installApplication(final String packageFileName, final InstallFlags installFlags) throws InterruptedException {
        Hidden27PackageInstallObserver observer = getPackageInstallObserver();
        // INSTALL_REPLACE_EXISTING is always ORed in, so an installed package of the same name
        // gets replaced; if the caller's flag already has that bit, the OR leaves it unchanged.
        doInstallPackage(
                Uri.fromFile(new File(packageFileName)),
                observer,
                installFlags.getFlag() | InstallFlags.INSTALL_REPLACE_EXISTING.getFlag(), context.getPackageName());
        return PackageObserverUtil.getIsSucceededSynchronously(observer);
    }
}
