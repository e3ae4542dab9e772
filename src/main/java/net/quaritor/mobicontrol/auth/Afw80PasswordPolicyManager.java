/*
 * Extends the 7.0 password policy manager so that reading and writing the enterprise policy also
 * carries the required strong-auth timeout for the admin component. Each override runs the base
 * step first, then converts the timeout between the policy's hours and the device policy manager's
 * milliseconds. Any RuntimeException from either step is rethrown as a PasswordPolicyException.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.admin.Admin;

import app.messagebus.MessageBus;

/**
 * Human friendly interface to Android device Password Policy manager. Android 80 specific password
 * policy manager handling the required strong auth timeout.
 * The policy keeps the timeout as a number of hours, the device policy manager as milliseconds.
 */
public class Afw80PasswordPolicyManager extends Afw70PasswordPolicyManager {

    @Inject
    public Afw80PasswordPolicyManager(final Context context,
                                      final DevicePolicyManager devicePolicyManager,
                                      @Admin final ComponentName admin,
                                      final PasswordQualityManager passwordQualityManager,
                                      final MessageBus messageBus) {
        super(context, devicePolicyManager, admin, passwordQualityManager, messageBus);
    }

    @Override
    protected void readEnterprisePolicy(DevicePolicyManager devicePolicyManager, MdmPasswordPolicy mdmPasswordPolicy) throws PasswordPolicyException {
        try {
            // If the base read throws, the timeout is not read.
            super.readEnterprisePolicy(devicePolicyManager, mdmPasswordPolicy);

            final long activePasswordAutoChangeThresholdMills = devicePolicyManager.getRequiredStrongAuthTimeout(getAdmin());
            // toHours truncates, so a device value of 5,400,000 ms (1.5 h) reads as 1 hour, while
            // whole hours written by this class round-trip exactly.
            final long activePasswordAutoChangeThresholdHours =
                    TimeUnit.MILLISECONDS.toHours(activePasswordAutoChangeThresholdMills);
            mdmPasswordPolicy.setRequireStrongAuthTimeout(activePasswordAutoChangeThresholdHours);
        } catch (final RuntimeException ex) {
            throw new PasswordPolicyException("Failed to get active policy", ex);
        }
    }

    @Override
    protected void writeEnterprisePolicy(DevicePolicyManager devicePolicyManager, MdmPasswordPolicy mdmPasswordPolicy) throws PasswordPolicyException {
        try {
            // Base settings go first, and a failure there leaves the timeout unchanged.
            super.writeEnterprisePolicy(devicePolicyManager, mdmPasswordPolicy);

            // For example, 24 hours becomes 86,400,000 ms; TimeUnit saturates at Long.MAX_VALUE
            // instead of overflowing on huge values.
            devicePolicyManager.setRequiredStrongAuthTimeout(
                    getAdmin(),
                    TimeUnit.HOURS.toMillis(mdmPasswordPolicy.getRequireStrongAuthTimeout())
            );
        } catch (final RuntimeException ex) {
            throw new PasswordPolicyException("Failed to apply password policy: ", ex);
        }
    }

}
