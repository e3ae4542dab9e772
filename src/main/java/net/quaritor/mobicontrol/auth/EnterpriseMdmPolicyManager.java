/*
 * Extends the base password policy handling with MDM-only settings written to and read from
 * DevicePolicyManager: minimum symbols, password history length and expiration timeout. Maximum
 * password age is kept in days in the policy object and converted to milliseconds for the
 * platform. Every policy handled here is cast to MdmPasswordPolicy, and runtime failures,
 * including a failed cast, are rethrown as PasswordPolicyException. createDefaultPolicy supplies a
 * policy with unspecified quality.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Password policy manager for MDM.
 */
public class EnterpriseMdmPolicyManager extends BasePasswordPolicyManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EnterpriseMdmPolicyManager.class);
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to convert between policy days and the
     * platform's timeout.
     */
    private static final int PASSWORD_AGE_MULTIPLIER = 86400000;

    @Inject
    public EnterpriseMdmPolicyManager(DevicePolicyManager dpm, @Admin ComponentName admin, PasswordQualityManager passwordQualityManager, MessageBus messageBus) {
        super(dpm, admin, passwordQualityManager, messageBus);
    }

    private void setPasswordMinimumSymbols(DevicePolicyManager devicePolicyManager, MdmPasswordPolicy mdmPasswordPolicy) {
        try {
            // The platform may reject this at the current quality; the failure is logged, and the
            // other settings are still applied.
            devicePolicyManager.setPasswordMinimumSymbols(getAdmin(), mdmPasswordPolicy.getMinimumNonAlphanumericNumber());
        } catch (IllegalStateException e) {
            LOGGER.debug("Password Quality {} is not sufficient", mdmPasswordPolicy.getPasswordQuality(), e);
        }
    }

    @Override
    protected void doApplyPolicy(DevicePolicyManager dpm, PasswordPolicy policy) throws PasswordPolicyException {
        // The common settings are applied first; if they throw, none of the MDM settings below are
        // written.
        super.doApplyPolicy(dpm, policy);
        LOGGER.debug("applying password policy: {}", policy.toString());
        try {
            // A policy that is not an MdmPasswordPolicy fails here with ClassCastException, which
            // the catch below wraps.
            MdmPasswordPolicy mdmPasswordPolicy = (MdmPasswordPolicy) policy;
            setPasswordMinimumSymbols(dpm, mdmPasswordPolicy);

            dpm.setPasswordHistoryLength(getAdmin(), mdmPasswordPolicy.getUniquePasswordsBeforeReuse());

            // The long cast prevents int overflow: 30 days × 86400000 is 2,592,000,000, above
            // Integer.MAX_VALUE. Zero days gives a zero timeout, which DevicePolicyManager treats
            // as no expiration.
            long newExpirationTimeOut = mdmPasswordPolicy.getMaximumPasswordAge() * (long) PASSWORD_AGE_MULTIPLIER;
            // Setting the timeout makes the platform compute a new expiration time from now, so it
            // is written only when the value actually changes; re-applying the same policy keeps
            // the current deadline.
            if (dpm.getPasswordExpirationTimeout(getAdmin()) != newExpirationTimeOut) {
                dpm.setPasswordExpirationTimeout(getAdmin(), newExpirationTimeOut);
            }
        } catch (RuntimeException e) {// NOSONAR
            throw new PasswordPolicyException("Failed to apply password policy: ", e);
        }
        LOGGER.debug("applied password policy");
    }

    @Override
    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        // The base class fills the common fields; the cast requires its result to be an
        // MdmPasswordPolicy.
        MdmPasswordPolicy policy = (MdmPasswordPolicy) super.getActivePolicy();
        LOGGER.debug("getting active password policy");
        try {
            final DevicePolicyManager devicePolicyManager = getDevicePolicyManager();
            policy.setMinimumNonAlphanumericNumber(devicePolicyManager.getPasswordMinimumSymbols(getAdmin()));

            // Integer division drops partial days, so a 36-hour timeout (129,600,000 ms) reads
            // back as 1 day.
            policy.setMaximumPasswordAge((int) (devicePolicyManager.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER));
            policy.setUniquePasswordsBeforeReuse(devicePolicyManager.getPasswordHistoryLength(getAdmin()));
        } catch (RuntimeException e) {// NOSONAR
            throw new PasswordPolicyException("Failed to get active policy", e);
        }
        LOGGER.debug("got policy: {}", policy.toString());
        return policy;
    }

    @Override
    public MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }
}
