/*
 * Maximum-password policy processor that reuses its parent's logic unchanged. It differs only in
 * the injected DevicePolicyManager: the @ParentProfile qualifier selects the parent-profile
 * manager, so the inherited policy calls act through that manager.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.auth.PasswordPolicyPreference;
import net.quaritor.mobicontrol.core.ParentProfile;

import device.control.DeviceResetScheduler;

public class OompMaximumPasswordPolicyProcessor extends AfwManagedDeviceMaximumPasswordPolicyProcessor {
    @Inject
    public OompMaximumPasswordPolicyProcessor(
            @Admin final ComponentName devicePolicyAdmin,
            final PasswordPolicyPreference passwordPolicyPreference,
            @ParentProfile final DevicePolicyManager devicePolicyManager,
            final DeviceResetScheduler deviceResetScheduler) {
        super(devicePolicyAdmin, passwordPolicyPreference, devicePolicyManager, deviceResetScheduler);
    }
}
