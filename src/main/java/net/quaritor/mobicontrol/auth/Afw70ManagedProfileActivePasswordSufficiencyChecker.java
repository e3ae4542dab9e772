/*
 * Checks password sufficiency for a work profile using one injected DevicePolicyManager. The
 * inherited checks see the parent profile instance through getDevicePolicyManager, while
 * isActiveProfilePasswordSufficient passes the profile's own manager. A boolean flag in
 * SettingsStorage records whether the profile password is potentially insufficient.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class Afw70ManagedProfileActivePasswordSufficiencyChecker extends GenericActivePasswordSufficiencyChecker implements ProfileActivePasswordSufficiencyChecker {
    static final SettingsKey PROFILE_PASSWORD_POTENTIALLY_INSUFFICIENT_KEY = SettingsKey.of("AuthChecker", "ProfilePasswordPotentiallyInsufficient");

    private final SettingsStorage settingsStorage;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public Afw70ManagedProfileActivePasswordSufficiencyChecker(final SettingsStorage settingsStorage,
                                                               final DevicePolicyManager devicePolicyManager,
                                                               @Admin final ComponentName admin) {
        super(settingsStorage, devicePolicyManager);
        this.settingsStorage = settingsStorage;
        this.devicePolicyManager = devicePolicyManager;
        this.admin = admin;
    }

    /**
     * Returns the injected manager unchanged, which is the profile's own instance, not the parent
     * instance returned by the override below.
     */
    private DevicePolicyManager getProfileDevicePolicyManager() {
        return devicePolicyManager;
    }

    @Override
    protected DevicePolicyManager getDevicePolicyManager() {
        // getParentProfileInstance is called on every use, so no parent instance is cached; it
        // needs the admin component supplied at construction.
        return devicePolicyManager.getParentProfileInstance(admin);
    }

    @Override
    public boolean isActiveProfilePasswordSufficient() throws PasswordPolicyException {
        // Reuses the inherited check but hands it the profile manager, so the same logic judges
        // the work profile password.
        return isActivePasswordSufficient(getProfileDevicePolicyManager());
    }

    @Override
    public boolean isProfilePasswordPotentiallyInsufficient() {
        // An absent setting reads as false, so the flag counts as cleared until it has been set.
        return settingsStorage.getValue(PROFILE_PASSWORD_POTENTIALLY_INSUFFICIENT_KEY).getBoolean().or(Boolean.FALSE);
    }

    @Override
    public void setProfilePasswordPotentiallyInsufficient(final boolean value) {
        settingsStorage.setValue(PROFILE_PASSWORD_POTENTIALLY_INSUFFICIENT_KEY, StorageValue.of(value));
    }
}
