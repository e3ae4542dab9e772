/*
 * Binder callback that records the outcome of a package uninstall for a waiting thread. It uses
 * the same synchronized flag-and-notifyAll pattern as the install observer, but with its own
 * 30-second timeout.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDeleteObserver;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HiddenPackageDeleteObserver extends IPackageDeleteObserver.Stub implements PackageObserver {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiddenPackageDeleteObserver.class);
    /**
     * This own constant means uninstall waits use 30 seconds instead of the interface's 90-second
     * install timeout.
     */
    private static final int UNINSTALL_TIMEOUT_IN_SECONDS = 30;

    private boolean finish;
    private boolean isSuccess;

    @Override
    public long getTimeoutMillis() {
        return TimeUnit.SECONDS.toMillis(UNINSTALL_TIMEOUT_IN_SECONDS);
    }

    @Override
    public synchronized boolean hasResult() {
        return finish;
    }

    @Override
    public synchronized boolean hasSucceeded() {
        return isSuccess;
    }

    public synchronized void packageDeleted(final String name, final int returnCode) {
        LOGGER.debug("package[{}] delete status: {}", name, returnCode);
        // A non-negative return code counts as success. The finished flag is set afterwards, and
        // then all waiters are woken.
        isSuccess = returnCode >= 0;
        finish = true;
        notifyAll();
    }

}
