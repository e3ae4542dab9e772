/*
 * Uninstalls a package through the Sony installation wrapper. The request runs on a worker thread
 * with a 60-second limit. The caller then blocks on a SonyUninstallObserver until it reports a
 * code, and success means that code is 0. Request failures, timeouts and interrupts become
 * SonyUninstallationException, which uninstallApplicationInternal logs and reports as false. The
 * keep-data choice comes from the uninstall flags, and shouldUninstallProceed never vetoes an
 * uninstall.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyApplicationUninstallationManager extends GenericApplicationUninstallationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyApplicationUninstallationManager.class);
    private final SonyApplicationInstallationWrapper configuration;

    @Inject
    SonyApplicationUninstallationManager(final Context context,
                                         final ApplicationLockManager applicationLockManager,
                                         final SonyApplicationInstallationWrapper configuration) {
        super(context, applicationLockManager);
        this.configuration = configuration;
    }

    @Override
    boolean uninstallApplicationInternal(final String packageName, final int flags) {
        boolean isSuccess = false;
        // Read from the flags bitmask and passed on as the vendor call's keepData argument.
        boolean isDeleteKeepData = ApplicationUninstallationOptions.hasDeleteKeepData(flags);

        SonyUninstallObserver uninstallObserver;
        try {
            // A fresh observer per call; the same instance is given to the request and then waited
            // on.
            uninstallObserver = new SonyUninstallObserver();
            requestUninstallation(packageName, uninstallObserver, isDeleteKeepData);
            // Reached only when the request returned a non-negative code; only a result of exactly
            // 0 counts as success.
            isSuccess = uninstallObserver.waitForResult() == 0;
        } catch (SonyUninstallationException e) {
            LOGGER.error("", e);
        }
        return isSuccess;
    }

    private void requestUninstallation(final String packageName, final SonyUninstallObserver uninstallObserver, final boolean isDeleteKeepData) throws SonyUninstallationException {
        final int[] requestResult = new int[1];
        // The one-element array carries the return code out of the lambda; it stays 0 if never
        // written.
        Thread thread = new Thread(() -> requestResult[0] = configuration.uninstallPackage(false, packageName, isDeleteKeepData, uninstallObserver));
        try {
            thread.start();
            thread.join(TimeUnit.SECONDS.toMillis(60));
            // On timeout the worker thread is left running; only this wait is abandoned.
            if (thread.isAlive()) {
                throw new SonyUninstallationException("Uninstallation request did not return within 60 seconds");
            }
            final int result = requestResult[0];
            LOGGER.debug("requestResult: {}", result);
            if (result < 0) {
                throw new SonyUninstallationException(String.format("Uninstallation request failed, code: %d", result));
            }
        } catch (final InterruptedException e) {
            throw new SonyUninstallationException("[SonyApplicationInstallationManager][requestUninstallation] InterruptedException", e);
        }
    }

    @Override
    boolean shouldUninstallProceed(String packageName, int flags) {
        // Always true, so this class adds no precondition before uninstalling.
        return true;
    }
}
