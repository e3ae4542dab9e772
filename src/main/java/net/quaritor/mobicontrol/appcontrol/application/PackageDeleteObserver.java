package net.quaritor.mobicontrol.appcontrol.application;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the result of an asynchronous uninstall. Reads and writes share this object's lock, and
 * packageDeleted wakes any thread waiting on it.
 */
public class PackageDeleteObserver extends IPackageDeleteObserver.Stub implements PackageObserver {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageDeleteObserver.class);
    private static final int UNINSTALL_TIMEOUT_IN_SECONDS = 30;

    private boolean finish;
    private boolean isSuccess;

    @Override
    public long getTimeoutMillis() {
        // 30 seconds, returned as 30000 ms.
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

    /*
     * Called by Android when uninstalling of an application is finished.
     */
    public synchronized void packageDeleted(final String packageName, final int returnCode) {
        LOGGER.debug("package[{}] delete status: {}", packageName, returnCode);
        isSuccess = returnCode >= 0;  // Success codes are 0 and higher
        // finish stays false until this callback runs, so hasResult tells a timeout apart from a
        // failed uninstall.
        finish = true;
        notifyAll();
    }

    /**
     * Older delete callback (of platforms whose observer interface still declares it).
     *
     * @throws android.os.RemoteException
     */
    public void packageDeleted(boolean succeeded) throws RemoteException {
        //STUB. Not supported.
    }
}
