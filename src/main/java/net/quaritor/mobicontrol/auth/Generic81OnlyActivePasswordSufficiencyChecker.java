/*
 * Active password check that also treats a stored potentially-insufficient flag as a failure.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import app.settings.SettingsStorage;

public final class Generic81OnlyActivePasswordSufficiencyChecker extends GenericActivePasswordSufficiencyChecker {

    @Inject
    Generic81OnlyActivePasswordSufficiencyChecker(final SettingsStorage settingsStorage,
                                                  final DevicePolicyManager devicePolicyManager) {
        super(settingsStorage, devicePolicyManager);
    }

    @Override
    public boolean isActivePasswordSufficient() throws PasswordPolicyException {
        // Short-circuit: the stored flag is read only when the platform reports the password as
        // sufficient, and a platform failure propagates as PasswordPolicyException before the flag
        // is read.
        return super.isActivePasswordSufficient() && !isPasswordPotentiallyInsufficient();
    }
}
