/*
 * Binder callback that receives the result of a package install and records it for a waiting
 * thread. Both flags are read and written only inside methods synchronized on this object. The
 * callback sets the flags and then wakes any threads waiting on the monitor. A waiter can loop on
 * hasResult within getTimeoutMillis, which is 90 seconds from the shared interface constant.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class is used to notify the caller when package
 * installation has finished successfully or not.
 */
public class Hidden27PackageInstallObserver extends IPackageInstallObserver.Stub implements PackageObserver {

    private static final Logger LOGGER = LoggerFactory.getLogger(Hidden27PackageInstallObserver.class);
    private boolean finished;
    private boolean isSuccess;

    @Override
    public long getTimeoutMillis() {
        return TimeUnit.SECONDS.toMillis(INSTALL_TIMEOUT_IN_SECONDS);
    }

    @Override
    public synchronized boolean hasResult() {
        return finished;
    }

    @Override
    public synchronized boolean hasSucceeded() {
        return isSuccess;
    }

    @Override
    public synchronized void packageInstalled(final String name, final int returnCode) throws RemoteException {
        LOGGER.debug("package[{}] install status: {}", name, returnCode);
        // A return code of zero or above counts as success. For example, 1 sets success and -1
        // sets failure.
        isSuccess = returnCode >= 0;
        finished = true;
        // The flags are set before waking waiters, so a woken thread that checks hasResult sees
        // the outcome.
        notifyAll();
    }

}
