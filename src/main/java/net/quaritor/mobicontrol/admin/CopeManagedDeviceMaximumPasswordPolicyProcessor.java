/*
 * Maximum password policy processor for AFW COPE managed devices. It inherits everything from
 * AfwManagedDeviceMaximumPasswordPolicyProcessor except onPasswordAttemptsExceedsLimit, which it
 * overrides with an empty body, so exceeding the failed-password limit triggers no action from
 * this processor.
 */
package net.quaritor.mobicontrol.admin;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import device.control.DeviceResetScheduler;

import net.quaritor.mobicontrol.auth.PasswordPolicyPreference;

/**
 * Maximum password policy processor for a cope managed device.
 */
public final class CopeManagedDeviceMaximumPasswordPolicyProcessor extends AfwManagedDeviceMaximumPasswordPolicyProcessor {

    /**
     * Takes the same dependencies as the AFW parent, including the DeviceResetScheduler that the
     * parent receives under the name deviceWipeService.
     */
    @Inject
    public CopeManagedDeviceMaximumPasswordPolicyProcessor(@Admin final ComponentName adminComponent,
                                                           final PasswordPolicyPreference passwordPolicy,
                                                           final DevicePolicyManager devicePolicyManager,
                                                           final DeviceResetScheduler deviceWipeService) {
        // All four dependencies go straight to the parent; this class keeps no state of its own.
        super(adminComponent, passwordPolicy, devicePolicyManager, deviceWipeService);
    }

    /* Do nothing */
    @Override public void onPasswordAttemptsExceedsLimit() {
    }
}
