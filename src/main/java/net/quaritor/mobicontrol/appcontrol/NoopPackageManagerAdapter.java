package net.quaritor.mobicontrol.appcontrol;

import android.os.RemoteException;

import net.quaritor.mobicontrol.appcontrol.application.InstallFlags;

/**
 * Implementation of {@link PackageManagerAdapter} interface.
 * All invocations of the methods in this class are NO-OP.
 */
public class NoopPackageManagerAdapter implements PackageManagerAdapter {
    /**
     * Always reports failure without touching the device. Callers see every install as
     * unsuccessful and never get an exception.
     */
    @Override
    public boolean installApplication(final String packageFilePath, final InstallFlags flags) throws RemoteException, InterruptedException {
        return false;
    }

    /**
     * Same for uninstall: returns false with no side effects.
     */
    @Override
    public boolean uninstallApplication(final String packageName, final int flags) throws RemoteException, InterruptedException {
        return false;
    }
}
