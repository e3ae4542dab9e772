/*
 * Coordinates the device UI while the password is expired. blockUi and unblockUi choose a path by
 * whether lockdown is enabled. Without lockdown, blocking saves the current launcher, locks to the
 * password screen, enables the status bar toggle and starts block polling; unblocking reverses
 * each step. With lockdown, both paths only toggle the status bar, and only when lockdown settings
 * don't already disable its expansion. Skips are counted and a reminder alarm is scheduled. After
 * the post-startup message, a receiver is registered so each reminder re-runs the enforcement
 * activity check. The package names and callbacks are not used here; the protected hooks let
 * subclasses use them.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import lockdown.KioskToggle;

import app.schedule.SystemClock2;

import kotlin.jvm.functions.Function0;

import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import kotlin.Unit;

import app.lockdown3.HomeLauncherManager;

@Subscriber
public class AuthPasswordExpiredManager {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(AuthPasswordExpiredManager.class);
    private final KioskToggle lockdownStatusBarManager;
    private final SystemClock2 timeService;
    private final HomeLauncherManager homeLauncherManager;
    private final AuthPasswordExpiredStorage authPasswordExpiredStorage;
    private final AuthPasswordExpiredReminderScheduler authPasswordExpiredReminderScheduler;
    private final AuthPasswordExpiredBlockPollingManager authPasswordExpiredBlockPollingManager;
    private final EnforceExpiredPasswordActivityManager enforceExpiredPasswordActivityManager;
    /**
     * Always true in this class; subclasses can override isReLaunchRequire.
     */
    private final boolean isReLaunchRequire = true;
    private final LockdownSettingsStore lockdownStorage;

    @Inject
    public AuthPasswordExpiredManager(LockdownSettingsStore lockdownStorage, HomeLauncherManager homeLauncherManager, KioskToggle lockdownStatusBarManager, AuthPasswordExpiredStorage authPasswordExpiredStorage, EnforceExpiredPasswordActivityManager enforceExpiredPasswordActivityManager, AuthPasswordExpiredReminderScheduler authPasswordExpiredReminderScheduler, AuthPasswordExpiredBlockPollingManager authPasswordExpiredBlockPollingManager, SystemClock2 timeService) {
        this.lockdownStorage = lockdownStorage;
        this.homeLauncherManager = homeLauncherManager;
        this.lockdownStatusBarManager = lockdownStatusBarManager;
        this.authPasswordExpiredStorage = authPasswordExpiredStorage;
        this.enforceExpiredPasswordActivityManager = enforceExpiredPasswordActivityManager;
        this.authPasswordExpiredReminderScheduler = authPasswordExpiredReminderScheduler;
        this.authPasswordExpiredBlockPollingManager = authPasswordExpiredBlockPollingManager;
        this.timeService = timeService;
    }

    private final void removeRestrictions() {
        // Undoes setRestrictions step for step: launcher back, status bar toggle off, polling
        // stopped.
        this.homeLauncherManager.restoreStoredLauncher();
        this.lockdownStatusBarManager.disable();
        this.authPasswordExpiredBlockPollingManager.stopPolling();
    }

    private final void setRestrictions() {
        // Skipped when the password screen is already active, so a repeated block does not store
        // over the launcher saved earlier.
        if (!this.homeLauncherManager.isPasswordScreenActive()) {
            this.homeLauncherManager.storeCurrentLauncher();
            this.homeLauncherManager.lockToPasswordScreen();
        }
        this.lockdownStatusBarManager.enable();
        this.authPasswordExpiredBlockPollingManager.startPolling();
    }

    public final void blockUi(String[] packageNames, Function0<Unit> onLockTaskApply) {
        boolean isLockdownEnabled = this.lockdownStorage.isLockdownEnabled();
        LOGGER.debug("blockUi isLockdownEnabled: {}", Boolean.valueOf(isLockdownEnabled));
        if (isLockdownEnabled) {
            blockWithLockdown(packageNames, onLockTaskApply);
        } else {
            blockWithoutLockdown(packageNames, onLockTaskApply);
        }
    }

    protected void blockWithLockdown(String[] packageNames, Function0<Unit> onLockTaskApply) {
        // When lockdown settings already disable status bar expansion, the toggle is left to
        // lockdown.
        if (!this.lockdownStorage.isStatusBarExpansionDisabled()) {
            this.lockdownStatusBarManager.enable();
        }
    }

    protected void blockWithoutLockdown(String[] packageNames, Function0<Unit> onLockTaskApply) {
        setRestrictions();
    }

    public final void disableEnforcedPasswordActivity() {
        this.enforceExpiredPasswordActivityManager.disableActivity();
    }

    public final void handleRemindLaterClicked() {
        LOGGER.debug("Handle remind later clicked called");
        AuthPasswordExpiredStorage authPasswordExpiredStorage = this.authPasswordExpiredStorage;
        // Example: with 2 skips used, 3 is recorded. The last skip time is then set to now, which
        // isLastSkipTimeOver later measures against. Finally a reminder is scheduled one reminder
        // interval ahead.
        authPasswordExpiredStorage.recordSkipUsed(authPasswordExpiredStorage.getUsedSkips() + 1);
        this.authPasswordExpiredStorage.recordLastSkipTime(this.timeService.now());
        this.authPasswordExpiredReminderScheduler.scheduleReminder(this.authPasswordExpiredStorage.getReminderInterval());
    }

    public boolean isReLaunchRequire() {
        return this.isReLaunchRequire;
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public final void onPostStartup() {
        LOGGER.debug("onPostStartup called");
        // Registration waits until the injector is available; the injector passed to the callback
        // is not used.
        InjectorAccess.getInjectorAsync(it -> {
            // Each reminder broadcast calls startEnforceExpiredPasswordActivityIfRequired.
            this.authPasswordExpiredReminderScheduler.registerReceiver(() -> {
                startEnforceExpiredPasswordActivityIfRequired();
                return Unit.INSTANCE;
            });
        });
    }

    /**
     * Clears the skip count and the last skip time, and cancels any pending reminder alarm.
     */
    public final void resetStates() {
        this.authPasswordExpiredStorage.resetSkipUsed();
        this.authPasswordExpiredStorage.resetLastSkipTime();
        this.authPasswordExpiredReminderScheduler.cancelReminder();
    }

    public final void setActivityRunning(boolean isRunning) {
        this.enforceExpiredPasswordActivityManager.setActivityRunning(isRunning);
    }

    public final void startEnforceExpiredPasswordActivityIfRequired() {
        this.enforceExpiredPasswordActivityManager.startEnforceExpiredPasswordActivityIfRequired();
    }

    /**
     * Does nothing in this class; it is public and not final, so subclasses can override it.
     */
    public void tryRestartLockdown() {
        LOGGER.debug("No need to restart lockdown");
    }

    public final void unblockUi(Function0<Unit> onLockTaskRemove) {
        boolean isLockdownEnabled = this.lockdownStorage.isLockdownEnabled();
        LOGGER.debug("unblockUi isLockdownEnabled: {}", Boolean.valueOf(isLockdownEnabled));
        if (isLockdownEnabled) {
            unblockWithLockdown(onLockTaskRemove);
        } else {
            unblockWithoutLockdown(onLockTaskRemove);
        }
    }

    protected void unblockWithLockdown(Function0<Unit> onLockTaskRemove) {
        // Mirrors the check in blockWithLockdown, so only a toggle this manager enabled is turned
        // off.
        if (!this.lockdownStorage.isStatusBarExpansionDisabled()) {
            this.lockdownStatusBarManager.disable();
        }
    }

    protected void unblockWithoutLockdown(Function0<Unit> onLockTaskRemove) {
        removeRestrictions();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
