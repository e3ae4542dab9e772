/*
 * Decides what follows failed unlock attempts from the lockdown settings. getExhaustAction picks
 * the action in priority order: a device wipe, then a device lock, then logging out a kiosk user,
 * and otherwise NONE. Remaining attempts are the configured maximum minus the failed count.
 * getFailedAttemptMessage either reports exhaustion through the caller's callback or returns a
 * localized warning that holds the remaining count. The caller then hands the chosen action to
 * handleExhaustAction, which wipes the device itself or runs the lock or logout callback it was
 * given.
 */
package lockdown.auth;

import com.google.inject.Inject;

import app.lockdown.CommandType;

import java.util.Arrays;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import app.resources4.StringProvider;

import device.control.DeviceResetScheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.MapsKt;

/**
 * Tracks failed unlock attempts and handles the configured action once they are exhausted.
 */
public final class FailedUnlockAttemptManager {

    public static final Companion Companion = new Companion();

    private static final boolean ENABLED_FLAG = true;
    private static final boolean DISABLED_FLAG = false;
    private static final int DEFAULT_ATTEMPTS = 0;
    private static final Logger logger = LoggerFactory.getLogger(FailedUnlockAttemptManager.class);

    /**
     * NONE has no entry, so getFailureMessage returns null for it and no warning text is produced.
     */
    private static final Map<CommandType, Integer> failureMessageResIds = MapsKt.mapOf(TuplesKt.to(CommandType.WIPE_DEVICE, R.string.failed_attempt_message_factory_reset), TuplesKt.to(CommandType.LOCK_DEVICE, R.string.failed_attempt_message_lock_device), TuplesKt.to(CommandType.LOGOUT_USER, R.string.failed_attempt_message_default));

    private final LockdownSettingsStore lockdownStorage;
    private final DeviceResetScheduler deviceWipeService;
    private final StringProvider resourceStringMap;

    @Inject
    public FailedUnlockAttemptManager(
            LockdownSettingsStore lockdownStorage,
            DeviceResetScheduler deviceWipeService,
            StringProvider resourceStringMap
    ) {
        this.lockdownStorage = lockdownStorage;
        this.deviceWipeService = deviceWipeService;
        this.resourceStringMap = resourceStringMap;
    }

    private void wipeDevice() {
        deviceWipeService.scheduleReset(ENABLED_FLAG, DISABLED_FLAG, 0);
    }

    private String getFailureMessage(CommandType action) {
        Number resId = failureMessageResIds.get(action);
        if (resId != null) {
            int resIdValue = resId.intValue();
            // The result can still be null if the provider has no string for the id.
            return resourceStringMap.get(resIdValue);
        }


        return null;
    }

    public final CommandType getExhaustAction() {
        // The settings are checked in a fixed order, so when both wipe and lock are enabled,
        // WIPE_DEVICE wins.
        return lockdownStorage.isWipeDataOnFailedAttempt() ? CommandType.WIPE_DEVICE : lockdownStorage.isLockDeviceOnFailedAttempt() ? CommandType.LOCK_DEVICE : lockdownStorage.isKioskUserLoggedIn() ? CommandType.LOGOUT_USER : CommandType.NONE;
    }

    public final String formatRemainingAttemptsMessage(Integer attempts) {
        String string = resourceStringMap.get(R.string.after_n_more_failed_attempt_reset_pin);
        if (string != null) {
            // The single argument is formatted as-is; if the resource string is missing, null is
            // returned without formatting.
            return String.format(string, Arrays.copyOf(new Object[]{attempts}, 1));
        }
        return null;
    }

    public final int getRemainingAttempts() {
        // The result goes negative when the count exceeds the maximum; for example, maximum 3 and
        // count 5 gives -2.
        return lockdownStorage.getMaxFailedAttempts() - lockdownStorage.getUnlockFailedAttemptCount();
    }

    /**
     * Returns null when attempts are exhausted, when there are no failures yet, or when there is
     * no message for the action.
     */
    public final String getFailedAttemptMessage(Function1<? super CommandType, Unit> onFailedUnlockAttemptExhaustEvent) {
        CommandType action = getExhaustAction();
        String result = null;
        // Exhaustion is checked before the zero-count case, so with a maximum of 0 and a count of
        // 0 the callback still fires.
        if(isAttemptsExhausted()) {
            onFailedUnlockAttemptExhaustEvent.invoke(action);
        }
        else if(lockdownStorage.getUnlockFailedAttemptCount() <= 0) {
        } else {
            String failureMessage = getFailureMessage(action);
            if(failureMessage == null) {
            }
            else {
                int remainingAttempts = getRemainingAttempts();
                // For example, with maximum 5, count 2 and action LOCK_DEVICE, the lock message is
                // formatted with 3.
                return String.format(failureMessage, Arrays.copyOf(new Object[]{remainingAttempts}, 1));
            }
        }


        return result;
    }

    public final void handleExhaustAction(CommandType failedUnlockAttemptExhaustAction,
            Function0<Unit> doLockDevice, Function0<Unit> doLogoutUser) {
        Logger logger = FailedUnlockAttemptManager.logger;
        logger.debug("Handle failed unlock attempt exhaust event - action: {}", failedUnlockAttemptExhaustAction);

        // A null action makes this enum switch throw NullPointerException.
        switch(failedUnlockAttemptExhaustAction) {
            case WIPE_DEVICE: {
                // WIPE_DEVICE is handled here through the reset scheduler; the two callbacks are
                // used only for LOCK_DEVICE and LOGOUT_USER.
                this.wipeDevice();
                return;
            }
            case LOCK_DEVICE: {
                doLockDevice.invoke();
                return;
            }
            case LOGOUT_USER: {
                doLogoutUser.invoke();
                return;
            }
            case NONE: {
                logger.debug("Do not handle none");
                return;
            }
        }
    }

    public final boolean isAttemptsExhausted() {
        int maxFailedAttempts = lockdownStorage.getMaxFailedAttempts();
        // Reaching the maximum counts as exhausted; for example, maximum 5 and count 5 returns
        // true.
        return lockdownStorage.getUnlockFailedAttemptCount() >= maxFailedAttempts ? true : false;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
