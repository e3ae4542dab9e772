/*
 * The countdown in the inherited onFailed() is kept. When that count drops below
 * FINAL_ATTEMPT_NUMBER, the overridden limit method first resets the stored count and only then
 * schedules the wipe. A message-bus subscription to the agent-upgrade message runs the same reset,
 * without a wipe, when the stored count is already below one.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.DeviceResetScheduler;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Zebra EMDK managed device variant that restores the attempt counter before wiping and after an agent upgrade.
 */
@Subscriber
public final class AfwZebraManagedDeviceMaximumPasswordPolicyProcessor extends AfwManagedDeviceMaximumPasswordPolicyProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwZebraManagedDeviceMaximumPasswordPolicyProcessor.class);
    /**
     * A separate reference to the same preference given to super, because the parent's field is
     * private.
     */
    private final PasswordPolicyPreference passwordPolicy;

    @Inject
    public AfwZebraManagedDeviceMaximumPasswordPolicyProcessor(
            @Admin final ComponentName adminComponent,
            final PasswordPolicyPreference passwordPolicy,
            final DevicePolicyManager devicePolicyManager,
            final DeviceResetScheduler deviceWipeService) {
        super(adminComponent, passwordPolicy, devicePolicyManager, deviceWipeService);
        this.passwordPolicy = passwordPolicy;
    }

    @Subscriptions({
            @Subscription(value = "net.quaritor.mobicontrol.AGENT_UPGRADED"),
    })
    public final void onAgentUpgrade() {
        // For example, a stored count of 0 is below FINAL_ATTEMPT_NUMBER (1), so
        // resetAttemptsMadeToUnlock() runs. If the policy maximum is at least 4, say 5, the count
        // is set to that maximum; otherwise it goes back to the default, unless it already equals
        // it.
        int remainingAttempts = passwordPolicy.getAttempts();
        LOGGER.debug("After agent upgrade, remaining attempts: {}", remainingAttempts);
        if (remainingAttempts < FINAL_ATTEMPT_NUMBER) {
            LOGGER.debug("Reset attempt made to unlock");
            resetAttemptsMadeToUnlock();
        }
    }

    /**
     * Restores the attempt counter before the wipe is scheduled.
     * */
    @Override
    public void onPasswordAttemptsExceedsLimit() {
        // The order matters: the count is restored first, so it is no longer below one when super
        // schedules the reset.
        resetAttemptsMadeToUnlock();
        super.onPasswordAttemptsExceedsLimit();
    }
}
