package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.IPackageInstallObserver;

/**
 * Receives the result code of a galmerio MDM package installation; the requester waits on this
 * object's monitor until {@link #isResultAvailable()}.
 */
public class GalmerioPackageInstallObserver extends IPackageInstallObserver.Stub {

    private boolean resultAvailable;
    private int operationResult;

    @Override
    public synchronized void packageInstalled(final String packageName, final int returnCode) {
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
