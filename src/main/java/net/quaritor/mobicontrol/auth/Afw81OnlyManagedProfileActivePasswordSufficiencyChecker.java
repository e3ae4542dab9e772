/*
 * Each override ANDs the base 7.0 managed-profile result with the negated flag, so a set flag
 * makes the password insufficient whatever the base check says.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsStorage;

/**
 * Active password sufficiency checker for Android 8.1.
 * Brings additional check for device and profile password against the 'password potentially insufficient' flags.
 */
public final class Afw81OnlyManagedProfileActivePasswordSufficiencyChecker extends Afw70ManagedProfileActivePasswordSufficiencyChecker {

    @Inject
    public Afw81OnlyManagedProfileActivePasswordSufficiencyChecker(final SettingsStorage settingsStorage,
                                                                    final DevicePolicyManager devicePolicyManager,
                                                                    @Admin final ComponentName admin) {
        super(settingsStorage, devicePolicyManager, admin);
    }

    @Override
    public boolean isActivePasswordSufficient() throws PasswordPolicyException {
        // && short-circuits, so when the base check already fails the flag is not read; base true
        // with the flag set gives false.
        return super.isActivePasswordSufficient() && !isPasswordPotentiallyInsufficient();
    }

    @Override
    public boolean isActiveProfilePasswordSufficient() throws PasswordPolicyException {
        // Same rule for the work profile password using the profile flag; a
        // PasswordPolicyException from the base check propagates.
        return super.isActiveProfilePasswordSufficient() && !isProfilePasswordPotentiallyInsufficient();
    }
}
