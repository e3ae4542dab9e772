package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyPreference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.DeviceResetScheduler;

/**
 * Managed device implementation of {@link net.quaritor.mobicontrol.admin.MaximumPasswordPolicyProcessor}
 */
public class AfwManagedDeviceMaximumPasswordPolicyProcessor extends DefaultMaximumPasswordPolicyProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwManagedDeviceMaximumPasswordPolicyProcessor.class);

    private final PasswordPolicyPreference passwordPolicy;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    // Lowest maximum-failed-passwords value that counts as a user-defined policy
    private static final int MINIMUM_RESTRICTION_NUMBER = 4;
    // Remaining attempts below this value trigger a wipe
    static final int FINAL_ATTEMPT_NUMBER = 1;
    private final DeviceResetScheduler deviceWipeService;

    @Inject
    public AfwManagedDeviceMaximumPasswordPolicyProcessor(final @Admin ComponentName adminComponent,
                                                          final PasswordPolicyPreference passwordPolicy,
                                                          final DevicePolicyManager devicePolicyManager,
                                                          final DeviceResetScheduler deviceWipeService) {
        this.passwordPolicy = passwordPolicy;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
        this.deviceWipeService = deviceWipeService;
    }
    /**
     * Updates the remaining attempts after a failed unlock and wipes the device once none are left.
     * */
    @Override
    public void onFailed() {

        int remainingAttempts = passwordPolicy.getAttempts();
        int maximumFailedPasswordsForWipe = devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent);
        // Values below 4 are not treated as a user-defined policy, including 0, which the platform
        // returns when no limit is set. In that case the counter is never decremented here.
        boolean isUSerDefinedPolicy = (maximumFailedPasswordsForWipe >= MINIMUM_RESTRICTION_NUMBER);

        // Example with a maximum of 5: the first failure stores 4, and later failures give 3, 2, 1
        // and 0. The fifth failure leaves 0, which is below 1, so a wipe is scheduled.
        if (remainingAttempts == passwordPolicy.getAttemptsDefault() && isUSerDefinedPolicy) {
            // First failure under a user-defined policy: count down from one below the maximum
            passwordPolicy.setAttempts(maximumFailedPasswordsForWipe - 1);

        } else if(isUSerDefinedPolicy) {
            // Later failures: count down by one
            passwordPolicy.setAttempts(remainingAttempts -1);
        }

        // The counter is read again after the update. Without a user-defined policy it is
        // unchanged, but a value already below 1 still triggers the wipe.
        remainingAttempts = passwordPolicy.getAttempts();
        LOGGER.debug("Number of remaining password attempts: {}", remainingAttempts);
        if(remainingAttempts < FINAL_ATTEMPT_NUMBER){
            onPasswordAttemptsExceedsLimit();
        }
    }

    /**
     * Overridable: the Zebra variant restores the counter before calling this.
     */
    public void onPasswordAttemptsExceedsLimit(){
        // No attempts left: wipe the device
        deviceWipeService.scheduleReset(true, true, 0);
    }

    @Override
    public void onSucceeded() {
        resetAttemptsMadeToUnlock();
    }

    /**
     * Package-private so the Zebra variant can call it after an agent upgrade.
     */
    void resetAttemptsMadeToUnlock(){
        int maximumFailedPasswordsForWipe = devicePolicyManager.getMaximumFailedPasswordsForWipe(adminComponent);
        boolean isUSerDefinedPolicy = (maximumFailedPasswordsForWipe >= MINIMUM_RESTRICTION_NUMBER);
        int remainingAttempts = passwordPolicy.getAttempts();

        // A counter still at its default is left alone. Otherwise it goes back to the policy
        // maximum, for example 5.
        if (remainingAttempts != passwordPolicy.getAttemptsDefault() && isUSerDefinedPolicy) {
            // User-defined policy and attempts were made: restore the policy maximum
            passwordPolicy.setAttempts(maximumFailedPasswordsForWipe);
        } else if (remainingAttempts != passwordPolicy.getAttemptsDefault()){
            // Without a user-defined policy, the counter goes back to the default.
            passwordPolicy.setAttempts(passwordPolicy.getAttemptsDefault());
        }
    }
}
