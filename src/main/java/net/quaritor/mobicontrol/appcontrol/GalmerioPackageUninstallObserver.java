package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.IPackageDeleteObserver;

/**
 * Receives the result code of a galmerio MDM package uninstallation; the requester waits on this
 * object's monitor until {@link #isResultAvailable()}.
 */
public class GalmerioPackageUninstallObserver extends IPackageDeleteObserver.Stub {

    private boolean resultAvailable;
    private int operationResult;

    @Override
    public synchronized void packageDeleted(final String packageName, final int returnCode) {
        operationResult = returnCode;
        resultAvailable = true;
        notifyAll();
    }

    public synchronized boolean isResultAvailable() {
        return resultAvailable;
    }

    public synchronized int getOperationResult() {
        return operationResult;
    }
}
