/*
 * Turns the asynchronous device-policy call that clears an app's data into a blocking call that
 * returns the wipe result. All mutable state lives under syncObject. wipeDone and wipeSucceeded
 * carry the callback's outcome back to the waiting caller, and callers that arrive during a wipe
 * queue on the same monitor until isWiping clears.
 */
package net.quaritor.mobicontrol.appcontrol;

import executors.ExecutorQualifier;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Afw90ApplicationDataWipeManager implements ApplicationDataWipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Afw90ApplicationDataWipeManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final Context context;
    private final Object syncObject = new Object();
    private final Executor executor;
    /**
     * These flags are read and written only while holding syncObject.
     */
    private boolean isWiping;
    private boolean wipeDone;
    private boolean wipeSucceeded;

    @Inject
    public Afw90ApplicationDataWipeManager(final DevicePolicyManager devicePolicyManager,
                                           final @Admin ComponentName admin,
                                           final Context context,
                                           final @ExecutorQualifier Executor executor) {
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
        this.context = context;
        this.executor = executor;
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        // isWiping serializes wipes. The caller blocks until the callback sets wipeDone,
        // and wait releases the lock so the callback can enter.
        synchronized (syncObject) {
            try {
                while (isWiping) {
                    syncObject.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt while queued restores the thread's interrupt flag and returns false
                // without starting a wipe.
                Thread.currentThread().interrupt();
                return false;
            }
            try {
                isWiping = true;
                wipeDone = false;
                // The device policy manager delivers the callback on the injected executor, not on
                // this thread.
                devicePolicyManager.clearApplicationUserData(admin, packageName, executor, this::onWipeComplete);
                // A loop is used instead of a single wait, so the caller keeps waiting through
                // spurious wakeups and through notifyAll calls meant for queued callers.
                while (!wipeDone) {
                    syncObject.wait();
                }
                // The reported wipe result is returned to the caller.
                isWiping = false;
                syncObject.notifyAll();
                return wipeSucceeded;
            } catch (SecurityException e) {
                LOGGER.error("dpc clear app data for: {}", packageName, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The failure paths also clear isWiping and wake queued callers; otherwise later wipes
            // would wait forever.
            isWiping = false;
            syncObject.notifyAll();
            return false;
        }
    }

    private void onWipeComplete(String packageName, boolean succeeded) {
        LOGGER.info("dpc clear app data for: {}, result: {}", packageName, succeeded);
        synchronized (syncObject) {
            // wipeDone and the result are set in one locked step, so the caller never sees
            // wipeDone without wipeSucceeded.
            wipeDone = true;
            wipeSucceeded = succeeded;
            syncObject.notifyAll();
        }
    }
}
