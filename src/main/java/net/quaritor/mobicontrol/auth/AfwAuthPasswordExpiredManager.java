/*
 * Puts lock-task mode behind the base password-expired manager. Blocking sets the given packages
 * as the admin's lock-task packages and then runs the caller's apply callback. Unblocking runs the
 * caller's remove callback. When lockdown is on, both of these happen only if one of the two
 * soft-blocking flags in lockdown storage is set. tryRestartLockdown enters lockdown again if
 * storage has lockdown enabled, and lets any failure propagate unchanged.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import lockdown.KioskToggle;
import lockdown.LockdownController3;

import app.schedule.SystemClock2;

import kotlin.jvm.functions.Function0;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Unit;

import app.lockdown3.HomeLauncherManager;

public class AfwAuthPasswordExpiredManager extends AuthPasswordExpiredManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwAuthPasswordExpiredManager.class);

    private final ComponentName deviceAdmin;
    private final DevicePolicyManager devicePolicyManager;

    private final LockdownSettingsStore lockdownStorage;
    private final LockdownController3 lockdownProcessor;
    /**
     * Returned by isReLaunchRequire(). No line in this class assigns it, so it stays at the
     * default false.
     */
    private boolean isReLaunchRequire;

    @Inject
    public AfwAuthPasswordExpiredManager(
            @Admin final ComponentName deviceAdmin,
            final DevicePolicyManager devicePolicyManager,
            final LockdownSettingsStore lockdownStorage,
            final LockdownController3 lockdownProcessor,
            final HomeLauncherManager homeLauncherManager,
            final KioskToggle lockdownStatusBarManager,
            final AuthPasswordExpiredStorage authPasswordExpiredStorage,
            final EnforceExpiredPasswordActivityManager enforceExpiredPasswordActivityManager,
            final AuthPasswordExpiredReminderScheduler authPasswordExpiredReminderScheduler,
            final AuthPasswordExpiredBlockPollingManager authPasswordExpiredBlockPollingManager,
            final SystemClock2 timeService) {
        super(
                lockdownStorage,
                homeLauncherManager,
                lockdownStatusBarManager,
                authPasswordExpiredStorage,
                enforceExpiredPasswordActivityManager,
                authPasswordExpiredReminderScheduler,
                authPasswordExpiredBlockPollingManager,
                timeService);
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
        this.lockdownStorage = lockdownStorage;
        this.lockdownProcessor = lockdownProcessor;
    }

    @Override
    protected void unblockWithoutLockdown(final Function0<Unit> onLockTaskRemove) {
        onLockTaskRemove.invoke();
    }

    @Override
    protected void unblockWithLockdown(final Function0<Unit> onLockTaskRemove) {
        if (shouldStartLockTask()) {
            onLockTaskRemove.invoke();
        }

    }

    @Override
    protected void blockWithoutLockdown(final String[] packageNames, final Function0<Unit> onLockTaskApply) {
        // The package list is set before the callback, so it is in place when the apply callback
        // runs.
        devicePolicyManager.setLockTaskPackages(deviceAdmin, packageNames);
        onLockTaskApply.invoke();
    }

    @Override
    protected void blockWithLockdown(final String[] packageNames, final Function0<Unit> onLockTaskApply) {
        // With lockdown, nothing is set and the callback does not run unless AFW soft blocking or
        // the local Samsung package-disabling flag is on.
        if (shouldStartLockTask()) {
            devicePolicyManager.setLockTaskPackages(deviceAdmin, packageNames);
            onLockTaskApply.invoke();
        }
        // This call is outside the if, so it runs whether or not lock task was applied.
        removeAllLockTaskFeatures();
    }

    @Override
    public boolean isReLaunchRequire() {
        return isReLaunchRequire;
    }

    /**
     * Empty in this class; a subclass can override it to change what blockWithLockdown does after
     * its conditional step.
     */
    protected void removeAllLockTaskFeatures() {
    }

    @Override
    public void tryRestartLockdown() {
        try {
            // If storage says lockdown is disabled, this method does nothing.
            if (lockdownStorage.isLockdownEnabled()) {
                lockdownProcessor.enterLockdown();
            }
        } catch (Throwable e) {
            // sneakyThrow always throws, so this throw is never reached. Checked exceptions from
            // enterLockdown leave the method unwrapped, without a throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Both flags are read from storage again on each call and logged. Either one being true is
     * enough.
     */
    private boolean shouldStartLockTask() {
        boolean isAfwSoftLockdownEnabled = lockdownStorage.isAfwSoftBlockingEnabled();
        boolean isAfwSamsungPackageDisabling = lockdownStorage.isLocalAfwSamsungSoftBlockingEnabled();
        LOGGER.debug("isAfwSoftLockdownEnabled: {}, isAfwSamsungPackageDisabling: {}", isAfwSoftLockdownEnabled, isAfwSamsungPackageDisabling);
        return isAfwSoftLockdownEnabled || isAfwSamsungPackageDisabling;
    }
}
