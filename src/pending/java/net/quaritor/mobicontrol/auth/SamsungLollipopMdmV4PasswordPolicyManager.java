/*
 * Applies password policy on Samsung MDM 4 devices on Lollipop as the parent manager does, then
 * adjusts the wipe threshold. When a policy asks for a real password quality but sets the
 * failed-attempt wipe count to 0, the count is raised to Integer.MAX_VALUE after the parent has
 * applied the policy.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.messagebus.MessageBus;

public class SamsungLollipopMdmV4PasswordPolicyManager extends MdmV4PasswordPolicyManager {

    /**
     * A maximum of 0 failed passwords before wipe is read here as "no limit on wrong passwords".
     */
    private static final int UNLIMITED_WRONG_PASSWORDS_ALLOWED = 0;

    @Inject
    public SamsungLollipopMdmV4PasswordPolicyManager(final DevicePolicyManager devicePolicyManager,
                                                     @Admin final ComponentName admin,
                                                     final com.samsung.android.knox.devicesecurity.PasswordPolicy passwordPolicy,
                                                     final PasswordQualityManager passwordQualityManager,
                                                     final MessageBus messageBus
    ) {
        super(devicePolicyManager, admin, passwordPolicy, passwordQualityManager, messageBus);
    }

    /**
     * True for any quality other than UNSPECIFIED and COMPLEXITY_NONE, meaning the policy actually
     * requires a password.
     */
    private static boolean isNotWipingPolicy(final PasswordPolicy passwordPolicy) {
        return !passwordPolicy.getPasswordQuality().equals(DefaultPasswordQuality.UNSPECIFIED) &&
                !passwordPolicy.getPasswordQuality().equals(DefaultPasswordQuality.COMPLEXITY_NONE);
    }

    private static boolean isUnlimitedWrongPasswordsAllowed(final PasswordPolicy passwordPolicy) {
        return passwordPolicy.getMaximumFailedPasswordsForWipe() == UNLIMITED_WRONG_PASSWORDS_ALLOWED;
    }

    @Override
    protected void doApplyPolicy(final DevicePolicyManager devicePolicyManager,
                                 final PasswordPolicy passwordPolicy) throws PasswordPolicyException {
        super.doApplyPolicy(devicePolicyManager, passwordPolicy);
        // Both conditions must hold. For example, a policy with quality UNSPECIFIED and a wipe
        // count of 0 is left as the parent applied it.
        if (isUnlimitedWrongPasswordsAllowed(passwordPolicy) && isNotWipingPolicy(passwordPolicy)) {
            // Runs after super.doApplyPolicy so this value replaces the 0 the parent may have set.
            // It uses the manager's own policy manager and admin, not the devicePolicyManager
            // parameter.
            getDevicePolicyManager().setMaximumFailedPasswordsForWipe(getAdmin(), Integer.MAX_VALUE);
        }
    }
}
