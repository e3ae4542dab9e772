package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

/**
 * Installs and uninstalls packages through a privileged package manager, waiting for the result.
 */
public interface PackageManagerAdapter {

    boolean installApplication(String packageFilePath, InstallFlags flags) throws RemoteException, InterruptedException;

    /**
     * @param flags {@link ApplicationUninstallationOptions} flags
     */
    boolean uninstallApplication(String packageName, int flags) throws RemoteException, InterruptedException;
}
