/*
 * Extends the base policy manager with MDM fields. On apply, after the base step it writes minimum
 * symbols, password history length and expiration timeout for the admin. On read, it copies those
 * values back into the policy the base manager returns. The policy stores password age in days and
 * the device stores it in milliseconds; PASSWORD_AGE_MULTIPLIER converts between the two.
 * RuntimeExceptions from the platform calls are rethrown as PasswordPolicyException.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

public class AfwCertifiedPasswordPolicyManager extends BasePasswordPolicyManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AfwCertifiedPasswordPolicyManager.class);
    /**
     * Milliseconds in one day: 86,400,000, which fits in an int.
     */
    private static final int PASSWORD_AGE_MULTIPLIER = 24 * 3600 * 1000;

    /**
     * @param devicePolicyManager       device policy manager to interact with system.
     * @param adminName                 name of administrator component.
     * @param passwordQualityManager    system password quality manager.
     */
    @Inject
    public AfwCertifiedPasswordPolicyManager(DevicePolicyManager devicePolicyManager,
                                             @Admin ComponentName adminName,
                                             PasswordQualityManager passwordQualityManager,
                                             MessageBus messageBus) {
        super(devicePolicyManager, adminName, passwordQualityManager, messageBus);
    }

    @Override
    protected void doApplyPolicy(final DevicePolicyManager devicePolicyManager, final PasswordPolicy domainPolicy) throws PasswordPolicyException {
        super.doApplyPolicy(devicePolicyManager, domainPolicy);
        // The policy must be an MdmPasswordPolicy, which is what createDefaultPolicy returns. Any
        // other type throws ClassCastException here, outside the try block, so it is not wrapped.
        writeEnterprisePolicy(devicePolicyManager, (MdmPasswordPolicy) domainPolicy);
    }

    @Override
    public PasswordPolicy createDefaultPolicy() {
        return new MdmPasswordPolicy(DefaultPasswordQuality.UNSPECIFIED);
    }

    protected void writeEnterprisePolicy(final DevicePolicyManager devicePolicyManager, final MdmPasswordPolicy mdmPolicy)
            throws PasswordPolicyException {
        try {
            // Symbols are written first, and the helper catches their IllegalStateException. So a
            // quality too low for symbols still lets history and expiry be written.
            setPasswordMinimumSymbols(devicePolicyManager, mdmPolicy);
            devicePolicyManager.setPasswordHistoryLength(getAdmin(), mdmPolicy.getUniquePasswordsBeforeReuse());
            final long currentPasswordAge = devicePolicyManager.getPasswordExpirationTimeout(getAdmin());
            // The cast to long happens before multiplying. For 30 days the result is 2,592,000,000
            // ms, which is above the int maximum of 2,147,483,647. An age of 0 gives a timeout of
            // 0.
            final long newPasswordAge = mdmPolicy.getMaximumPasswordAge() * (long) PASSWORD_AGE_MULTIPLIER;
            // The timeout is written only when it differs from the current device value.
            if (currentPasswordAge != newPasswordAge) {
                devicePolicyManager.setPasswordExpirationTimeout(getAdmin(), newPasswordAge);
            }
        } catch (RuntimeException e) {
            throw new PasswordPolicyException("Failed to apply password policy: ", e);
        }
    }

    protected void readEnterprisePolicy(final DevicePolicyManager devicePolicyManager, final MdmPasswordPolicy mdmPolicy)
            throws PasswordPolicyException {
        try {
            // The symbol count is read back only for COMPLEX quality; for any other quality the
            // policy keeps its existing value.
            if (mdmPolicy.getPasswordQuality() == DefaultPasswordQuality.COMPLEX) {
                mdmPolicy.setMinimumNonAlphanumericNumber(devicePolicyManager.getPasswordMinimumSymbols(getAdmin()));
            }
            // Integer division rounds down to whole days: 2,592,000,000 / 86,400,000 = 30, and a
            // timeout of 1.5 days reads back as 1.
            mdmPolicy.setMaximumPasswordAge((int) (devicePolicyManager.getPasswordExpirationTimeout(getAdmin()) / PASSWORD_AGE_MULTIPLIER));
            mdmPolicy.setUniquePasswordsBeforeReuse(devicePolicyManager.getPasswordHistoryLength(getAdmin()));
        } catch (RuntimeException e) {
            throw new PasswordPolicyException("Failed to get active policy", e);
        }
    }

    private void setPasswordMinimumSymbols(final DevicePolicyManager devicePolicyManager, final MdmPasswordPolicy mdmPolicy) {
        try {
            devicePolicyManager.setPasswordMinimumSymbols(getAdmin(), mdmPolicy.getMinimumNonAlphanumericNumber());
        } catch (IllegalStateException e) {
            LOGGER.debug("Password Quality {} is not sufficient", mdmPolicy.getPasswordQuality(), e);
        }
    }

    @Override
    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        // Casts the same way as doApplyPolicy, then fills the MDM fields into the policy the base
        // manager returned.
        MdmPasswordPolicy policy = (MdmPasswordPolicy) super.getActivePolicy();
        readEnterprisePolicy(getDevicePolicyManager(), policy);
        return policy;
    }
}
