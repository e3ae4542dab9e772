/*
 * Android 9 variant of the expired-password manager that forwards every collaborator to the base
 * class and replaces only the step that strips lock task features. That step goes through the
 * device policy manager for the @Admin component, so the class keeps its own references to both
 * for the override.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import lockdown.LockdownController3;
import lockdown.KioskToggle;

import app.schedule.SystemClock2;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.lockdown3.HomeLauncherManager;

public final class Afw90AuthPasswordExpiredManager extends AfwAuthPasswordExpiredManager {

    /**
     * Nested class with no members and a private constructor, so the constant below is its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Public static handle to that single Companion instance.
     */
    public static final Afw90AuthPasswordExpiredManager.Companion Companion = new Afw90AuthPasswordExpiredManager.Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw90AuthPasswordExpiredManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName deviceAdmin;

    @Inject
    public Afw90AuthPasswordExpiredManager(@Admin final ComponentName deviceAdmin,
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
        super(deviceAdmin, devicePolicyManager, lockdownStorage, lockdownProcessor, homeLauncherManager, lockdownStatusBarManager,
                authPasswordExpiredStorage, enforceExpiredPasswordActivityManager,
                authPasswordExpiredReminderScheduler, authPasswordExpiredBlockPollingManager,
                timeService);
        // Same objects the base class received, held again for removeAllLockTaskFeatures.
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
    }

    /**
     * Passing LOCK_TASK_FEATURE_NONE disables every lock task feature for this admin. That
     * includes the status bar, home, overview and notifications.
     */
    @Override
    protected void removeAllLockTaskFeatures() {
        LOGGER.debug("Remove all lock task features called");
        // The call is not wrapped, so any exception from the platform reaches the caller of this
        // method.
        devicePolicyManager.setLockTaskFeatures(deviceAdmin, DevicePolicyManager.LOCK_TASK_FEATURE_NONE);
    }
}
