/*
 * Installs and uninstalls packages through the EMDK IAppInstallerService instead of the local
 * PackageManager. ServiceConnector manages the connection, and getFromBinder turns the raw binder
 * into the AIDL interface. Each operation fetches the service, hands it a fresh observer, and
 * returns the success state read from that observer. Unlike the default adapter, install flags go
 * through exactly as given, with no replace-existing bit added.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.inject.Inject;
import com.motorolasolutions.emdk.proxyframework.IAppInstallerService;

import java.io.File;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;
import net.quaritor.mobicontrol.appcontrol.application.PackageDeleteObserver;
import net.quaritor.mobicontrol.appcontrol.application.Hidden27PackageInstallObserver;
import net.quaritor.mobicontrol.appcontrol.application.PackageObserverUtil;
import app.control.ServiceConnector;
import app.util2.TimeOutFactory;

/**
 * Provides access to package manager non-public methods.
 */
public class MotoAppInstallationService extends ServiceConnector<IAppInstallerService> implements PackageManagerAdapter {
    /**
     * Kept only for its package name, which is sent as the installer name.
     */
    private final Context context;

    @Inject
    public MotoAppInstallationService(final Context context, final TimeOutFactory serviceListener) {
        super(context, serviceListener);
        this.context = context;
    }

    /**
     * Synchronized, so concurrent callers fetch the service one at a time. A RemoteException from
     * the lookup propagates out of both install and uninstall.
     */
    private synchronized IAppInstallerService getService() throws RemoteException {
        return getService(IAppInstallerService.class);
    }

    @Override
    public boolean installApplication(final String apkPath, final InstallFlags installFlags) throws RemoteException, InterruptedException {
        final Hidden27PackageInstallObserver packageInstallObserver = new Hidden27PackageInstallObserver();
        final Uri uri = Uri.fromFile(new File(apkPath));
        getService().installPackage(uri, packageInstallObserver, installFlags.getFlag(), context.getPackageName());
        return PackageObserverUtil.getIsSucceededSynchronously(packageInstallObserver);
    }

    @Override
    public boolean uninstallApplication(final String packageName, final int uninstallFlags) throws RemoteException, InterruptedException {
        final PackageDeleteObserver packageDeleteObserver = new PackageDeleteObserver();
        // Uses the same option-to-flag translation as the default PackageManager adapter.
        final int flags = ApplicationUninstallationOptions.convertApplicationUninstallationOptionsToPackageManagerFlags(uninstallFlags);
        getService().deletePackage(packageName, packageDeleteObserver, flags);
        return PackageObserverUtil.getIsSucceededSynchronously(packageDeleteObserver);
    }

    @Override
    protected IAppInstallerService getFromBinder(IBinder binder) {
        // The standard AIDL Stub.asInterface wraps a remote binder in a proxy that implements the
        // interface.
        return IAppInstallerService.Stub.asInterface(binder);
    }
}
