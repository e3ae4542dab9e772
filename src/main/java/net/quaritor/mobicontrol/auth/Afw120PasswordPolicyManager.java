/*
 * Applies and reads password policy through DevicePolicyManager, choosing between the complexity
 * API and the legacy quality API that Afw80PasswordPolicyManager handles. doApplyPolicy clears
 * whichever mechanism is not in use before setting the other one. getActivePolicy reads the
 * required complexity and falls back to the parent's legacy reading only when that is NONE, and
 * generatePolicyFromActiveQuality maps a complexity constant back to a DefaultPasswordQuality.
 * Platform refusals are mostly logged, while other runtime errors surface as
 * PasswordPolicyException.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

public class Afw120PasswordPolicyManager extends Afw80PasswordPolicyManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw120PasswordPolicyManager.class);

    /**
     * These copy the platform complexity constants so they can serve as case labels in
     * generatePolicyFromActiveQuality; this works because the DevicePolicyManager fields are
     * compile-time int constants.
     */
    private static final int COMPLEXITY_NONE_SYSTEM_VALUE = DevicePolicyManager.PASSWORD_COMPLEXITY_NONE;
    private static final int COMPLEXITY_LOW_SYSTEM_VALUE = DevicePolicyManager.PASSWORD_COMPLEXITY_LOW;
    private static final int COMPLEXITY_MEDIUM_SYSTEM_VALUE = DevicePolicyManager.PASSWORD_COMPLEXITY_MEDIUM;
    private static final int COMPLEXITY_HIGH_SYSTEM_VALUE = DevicePolicyManager.PASSWORD_COMPLEXITY_HIGH;

    @Inject
    public Afw120PasswordPolicyManager(DevicePolicyManager dpm,
                                       @Admin ComponentName componentName,
                                       PasswordQualityManager passwordQualityManager,
                                       MessageBus messageBus,
                                       Context context) {
        super(context, dpm, componentName, passwordQualityManager, messageBus);
    }

    @Override
    protected void doApplyPolicy(DevicePolicyManager dpm, PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        // A settings quality of 6 selects the complexity path, and any other value takes the
        // legacy quality path.
        if (passwordPolicy.getPasswordQuality().getSettingsQuality() != 6) {
            // Clear any complexity requirement before applying a legacy quality policy
            try {
                // A refusal here is only logged at debug level, so the legacy policy is still
                // written by the parent's doApplyPolicy.
                getProfileDevicePolicyManager().setRequiredPasswordComplexity(COMPLEXITY_NONE_SYSTEM_VALUE);
            } catch (IllegalStateException | SecurityException exception) {
                LOGGER.debug("Legacy password policy is already applied", exception);
            }
            super.doApplyPolicy(dpm, passwordPolicy);
        } else {

            // Clear the legacy password quality before applying complexity
            try {
                // Quality is reset to UNSPECIFIED first; if the platform refuses, the failure is
                // logged and the complexity settings below are still applied.
                dpm.setPasswordQuality(getAdmin(), DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            } catch (IllegalStateException | SecurityException exception) {
                LOGGER.debug("Cannot set password quality when complexity is set on the primary admin.", exception);
            }

            try {
                // The wipe threshold, lock timeout and enterprise fields are written before the
                // complexity itself, and the enterprise fields only when the policy is an
                // MdmPasswordPolicy.
                dpm.setMaximumFailedPasswordsForWipe(getAdmin(), passwordPolicy.getMaximumFailedPasswordsForWipe());
                dpm.setMaximumTimeToLock(getAdmin(), passwordPolicy.getMaximumTimeToLock());

                if (passwordPolicy instanceof MdmPasswordPolicy) {
                    writeEnterprisePolicy(dpm, (MdmPasswordPolicy) passwordPolicy);
                }

                dpm.setRequiredPasswordComplexity(passwordPolicy.getPasswordQuality().getSystemQuality());
            } catch (SecurityException | IllegalArgumentException | IllegalStateException ex) {
                LOGGER.error("Failed to call the DevicePolicyManager method.", ex);
            } catch (RuntimeException ex) {
                throw new PasswordPolicyException("Failed to check if password is sufficient", ex);
            }
        }
    }

    /**
     * For example, PASSWORD_COMPLEXITY_MEDIUM yields a COMPLEXITY_MEDIUM policy, while NONE or any
     * unrecognised value reaches the default case and yields COMPLEXITY_NONE. The policy returned
     * carries only the quality; getActivePolicy fills in the wipe and lock values.
     */
    protected MdmPasswordPolicy generatePolicyFromActiveQuality(int quality) {
        switch (quality) {
            case COMPLEXITY_LOW_SYSTEM_VALUE: {
                return new MdmPasswordPolicy(DefaultPasswordQuality.COMPLEXITY_LOW);
            }
            case COMPLEXITY_MEDIUM_SYSTEM_VALUE: {
                return new MdmPasswordPolicy(DefaultPasswordQuality.COMPLEXITY_MEDIUM);
            }
            case COMPLEXITY_HIGH_SYSTEM_VALUE: {
                return new MdmPasswordPolicy(DefaultPasswordQuality.COMPLEXITY_HIGH);
            }
            /*Set default passwordPolicy if quality is neither LOW nor MEDIUM nor HIGH.*/
            default: {
                return new MdmPasswordPolicy(DefaultPasswordQuality.COMPLEXITY_NONE);
            }
        }
    }

    @Override
    protected int getActivePasswordQuality(DevicePolicyManager dpm) {
        int quality;
        try {
            quality = dpm.getRequiredPasswordComplexity();
        } catch (RuntimeException ex) {
            LOGGER.error("Failed to get password quality. Returning PASSWORD_COMPLEXITY_NONE", ex);
            quality = DevicePolicyManager.PASSWORD_COMPLEXITY_NONE;
        }
        return quality;
    }

    @Override
    protected PasswordPolicy getActivePolicy(DevicePolicyManager dpm) throws PasswordPolicyException {
        int quality = getActivePasswordQuality(dpm);
        // Setting policy from complexity: none, low, medium, high i.e 0,65536,196608,327680
        if (quality == DevicePolicyManager.PASSWORD_COMPLEXITY_NONE) {
            return super.getActivePolicy(dpm);
        } else {
            try {
                MdmPasswordPolicy policy = generatePolicyFromActiveQuality(quality);
                // The wipe threshold and lock timeout are read for this admin; a runtime failure
                // in either read is wrapped as PasswordPolicyException.
                policy.setMaximumFailedPasswordsForWipe(dpm.getMaximumFailedPasswordsForWipe(getAdmin()));
                policy.setMaximumTimeToLock(dpm.getMaximumTimeToLock(getAdmin()));
                return policy;
            } catch (RuntimeException ex) {
                throw new PasswordPolicyException("Failed to get active password policy", ex);
            }
        }
    }

    @Override
    public MdmPasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.COMPLEXITY_NONE);
    }
}
