/*
 * Installs a system update file through DevicePolicyManager.installSystemUpdate and blocks the
 * caller until the platform reports an error or one minute passes. The error callback runs on the
 * injected executor. It stores a normalized error code, then sets a flag and signals under the
 * lock to wake the waiting caller. Before waiting, the path and the current build fingerprint are
 * recorded as a pending update in SystemUpdatePrefs, and that record is cleared only when an error
 * is reported. A timeout and an unknown error both return UPDATE_ERROR_UNKNOWN, so only the stored
 * record tells them apart.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import device.sysupdate.SystemUpdatePrefs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Afw100SystemUpdateManager implements SystemUpdateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw100SystemUpdateManager.class);

    /**
     * Upper bound of the wait in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private static final long TIME_OUT = 60 * 1000l;
    private final ComponentName admin;
    private final DevicePolicyManager devicePolicyManager;
    private final Executor executor;
    private final SystemUpdatePrefs systemUpdateStorage;
    /**
     * The lock and its condition hand the error flag from the callback thread to the caller
     * blocked in installSystemUpdate.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition lockCondition = lock.newCondition();
    /**
     * Written by the callback just before it takes the lock, and read by the caller only after the
     * wait.
     */
    private int installSystemUpdateErrorCode;
    /**
     * Set to true only inside the error callback, under the lock; the wait loop stops as soon as
     * it sees true.
     */
    private boolean isError;

    @Inject
    public Afw100SystemUpdateManager(@Admin ComponentName admin, DevicePolicyManager devicePolicyManager, Executor executor,
                                     SystemUpdatePrefs systemUpdateStorage) {
        this.admin = admin;
        this.devicePolicyManager = devicePolicyManager;
        this.executor = executor;
        this.systemUpdateStorage = systemUpdateStorage;
    }

    @Override
    public int installSystemUpdate(final String path) {
        // Both fields are reset on every call. If no error callback arrives, the method returns
        // UPDATE_ERROR_UNKNOWN.
        isError = false;
        installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_UNKNOWN;

        devicePolicyManager.installSystemUpdate(admin, Uri.parse("file:///" + path), executor,
                new DevicePolicyManager.InstallSystemUpdateCallback() {
                    @Override
                    public void onInstallUpdateError(int error, String errorMessage) {
                        LOGGER.debug("installSystemUpdate Error, {}, {}", error, errorMessage);
                        // The known codes are kept as reported. Any other value is folded into
                        // UPDATE_ERROR_UNKNOWN.
                        switch (error) {
                            case DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_UNKNOWN:
                                installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_UNKNOWN;
                                break;
                            case DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_INCORRECT_OS_VERSION:
                                installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_INCORRECT_OS_VERSION;
                                break;
                            case DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_UPDATE_FILE_INVALID:
                                installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_UPDATE_FILE_INVALID;
                                break;
                            case DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_FILE_NOT_FOUND:
                                installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_FILE_NOT_FOUND;
                                break;
                            case DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_BATTERY_LOW:
                                installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_BATTERY_LOW;
                                break;
                            default:
                                installSystemUpdateErrorCode = DevicePolicyManager.InstallSystemUpdateCallback.UPDATE_ERROR_UNKNOWN;
                                break;
                        }
                        // Setting the flag and signalling under the lock means a caller between
                        // its isError check and await cannot miss the wake-up.
                        lock.lock();
                        try {
                            isError = true;
                            lockCondition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    }
                });

        // Written after the request and before the wait, so the record stays in place whenever no
        // error arrives within the timeout.
        systemUpdateStorage.recordPendingUpdate(path, Build.FINGERPRINT);

        lock.lock();
        try {
            // Wait until the update reports an error or the timeout elapses
            long startTime = System.currentTimeMillis();
            long waitTime = TIME_OUT;
            while (waitTime > 0 && !isError) {
                lockCondition.await(waitTime, TimeUnit.MILLISECONDS);
                waitTime = TIME_OUT - (System.currentTimeMillis() - startTime);
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt status that catching the exception cleared. The method then
            // falls through and returns whatever code is set at that moment.
            Thread.currentThread().interrupt();
            LOGGER.error("Waiting for installSystemUpdate is interrupted", ex);
        } finally {
            lock.unlock();
        }
        // The pending record is cleared only when the update reported an error.
        if (isError) {
            systemUpdateStorage.reset();
        }

        // Either the code stored by the callback, or the UPDATE_ERROR_UNKNOWN set at the start
        // when no error was reported.
        return installSystemUpdateErrorCode;
    }
}
