/*
 * Turns the asynchronous installation callback for one package into a blocking answer. The caller
 * installs with this listener, then calls isPackageInstalled, which blocks on a timeout object
 * created for fifteen minutes. onApplicationInstallationFinished records the outcome, sends an
 * installed or failed notification for the package, and signals that timeout so the waiting thread
 * wakes and reads the result. Pending-action events are forwarded with the package name when a
 * listener was given.
 */
package net.quaritor.mobicontrol.appcontrol;

import app.util2.TimeOutFactory;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application installation listener used for synchronous method of installation.
 */
public class SynchronousApplicationInstallationListener implements ApplicationInstallationListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(SynchronousApplicationInstallationListener.class);

    /**
     * Minutes, as the wait log in isPackageInstalled states; the timeout factory counts
     * milliseconds.
     */
    private static final int FIFTEEN_MINUTES = 15;

    private final TimeOutFactory.TimeOut timeOut;
    private final PackageNotificationSender packageNotificationSender;
    private final String packageName;
    private final PendingActionListener pendingActionListener;

    private boolean isInstalled;

    protected SynchronousApplicationInstallationListener(final TimeOutFactory timeOutFactory,
                                                         final String packageName, final PackageNotificationSender messageSender,
                                                         final PendingActionListener pendingActionListener) {
        // Fifteen minutes is converted to 900000 milliseconds for the factory.
        this.timeOut = timeOutFactory.create(TimeUnit.MINUTES.toMillis(FIFTEEN_MINUTES));
        this.packageName = packageName;
        this.packageNotificationSender = messageSender;
        this.pendingActionListener = pendingActionListener;
    }

    protected void handleResult(final boolean result) {
        LOGGER.info("handling result: {}", result);
        if (result) {
            packageNotificationSender.sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLED.mdm", packageName);
        } else {
            LOGGER.debug("Failed installation for package {}.", packageName);
            packageNotificationSender.sendPackageNotification("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED", packageName);
        }

        // The result is stored before signal so that the woken waiter reads it rather than the
        // default false.
        isInstalled = result;

        timeOut.signal();
    }

    public boolean isPackageInstalled() {
        try {
            LOGGER.debug("Waiting for installation response with {} {} timeout", FIFTEEN_MINUTES, "minutes");
            timeOut.await();
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while waiting for installation callback", e);
            // Restores the thread's interrupt flag and reports not installed, since the wait ended
            // before any callback result could be read.
            Thread.currentThread().interrupt();
            return false;
        }

        LOGGER.debug("isInstalled = {}", isInstalled);

        return isInstalled;
    }

    @Override
    public void onApplicationInstallationFinished(final boolean result) {
        handleResult(result);
    }

    @Override
    public void onPendingAction() {
        // A null pendingActionListener is allowed; pending-action events are then dropped.
        if (pendingActionListener != null) {
            pendingActionListener.onPendingAction(packageName);
        }
    }
}
