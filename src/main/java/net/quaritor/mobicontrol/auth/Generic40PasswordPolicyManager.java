/*
 * Applies and reads the platform password history length and expiration timeout on top of the base
 * manager's policy handling, through DevicePolicyManager for the injected admin component.
 * doApplyPolicy lets the base class apply its part first, then sets history and expiration.
 * getActivePolicy starts from the base class's policy and overlays the same two values read back.
 * Maximum password age is kept in days in PasswordPolicy and in milliseconds on the platform, so
 * both directions convert with one shared factor. Runtime failures from the platform calls surface
 * as PasswordPolicyException.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

@SuppressWarnings("PMD.AvoidCatchingGenericException")
public class Generic40PasswordPolicyManager extends BasePasswordPolicyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(Generic40PasswordPolicyManager.class);
    /**
     * 86,400,000 milliseconds per day; for example, 7 days becomes 604,800,000 ms.
     */
    private static final int PASSWORD_AGE_MULTIPLIER = 24 * 60 * 60 * 1000; // map days to milliseconds

    @Inject
    public Generic40PasswordPolicyManager(DevicePolicyManager dpm,
                                          @Admin ComponentName admin,
                                          PasswordQualityManager passwordQualityManager,
                                          MessageBus messageBus) {
        super(dpm, admin, passwordQualityManager, messageBus);
    }

    @Override
    public PasswordPolicy createDefaultPolicy() {
        // The default policy sets only an unspecified quality; its other fields keep the defaults
        // PasswordPolicy gives them.
        return new PasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    @Override
    protected void doApplyPolicy(DevicePolicyManager dpm, PasswordPolicy policy) throws PasswordPolicyException {
        // Base settings are applied before history and expiration, so an exception there stops
        // before these two calls are made.
        super.doApplyPolicy(dpm, policy);
        LOGGER.debug("applying password policy: {}", policy.toString());

        try {
            // Any runtime exception from either call is wrapped with its cause; if the history
            // call fails, the expiration timeout is not set.
            dpm.setPasswordHistoryLength(getAdmin(), policy.getUniquePasswordsBeforeReuse());

            // the number of days to milliseconds conversion
            dpm.setPasswordExpirationTimeout(getAdmin(), policy.getMaximumPasswordAge() * PASSWORD_AGE_MULTIPLIER);
        } catch (RuntimeException e) {
            throw new PasswordPolicyException("Failed to apply password policy", e);
        }

        LOGGER.debug("applied password policy");
    }

    @Override
    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        // Starts from the base class's view of the active policy; only history length and maximum
        // age are replaced here.
        PasswordPolicy policy = super.getActivePolicy();
        LOGGER.debug("getting active password policy");

        try {
            DevicePolicyManager dpm = getDevicePolicyManager();
            // The integer division below drops partial days: a timeout of 129,600,000 ms (36
            // hours) reads back as 1 day, and 0, meaning no expiration, stays 0.
            policy.setUniquePasswordsBeforeReuse(dpm.getPasswordHistoryLength(getAdmin()));

            // the # milliseconds to days conversion
            policy.setMaximumPasswordAge(dpm.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER);
        } catch (RuntimeException e) {
            throw new PasswordPolicyException("Failed to get active password policy", e);
        }

        LOGGER.debug("got policy: {}", policy.toString());
        return policy;
    }
}
