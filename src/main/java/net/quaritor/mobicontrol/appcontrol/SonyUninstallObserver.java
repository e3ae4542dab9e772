package net.quaritor.mobicontrol.appcontrol;

import com.sonymobile.enterprise.UninstallObserver;

import java.util.concurrent.TimeUnit;

/**
 * Receives the result of a Sony MDM uninstall request and lets the requester wait for it.
 */
public class SonyUninstallObserver implements UninstallObserver {
    /**
     * The result when the MDM service does not call back within the wait.
     */
    static final int NO_CALLBACK = -1000;
    private static final long WAIT_MILLIS = TimeUnit.SECONDS.toMillis(60);

    private boolean hasResult;
    private int result = NO_CALLBACK;

    @Override
    public synchronized void packageDeleted(final String packageName, final int returnCode) {
        result = returnCode;
        hasResult = true;
        notifyAll();
    }

    /**
     * Blocks until the service reports or the wait ends.
     *
     * @return the reported code, 0 for success; {@link #NO_CALLBACK} when nothing was reported
     */
    public synchronized int waitForResult() {
        final long deadline = System.currentTimeMillis() + WAIT_MILLIS;
        try {
            while (!hasResult) {
                final long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    break;
                }
                wait(remaining);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
