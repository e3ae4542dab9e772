/*
 * Decides whether the current device password meets the active policy by asking
 * DevicePolicyManager. It also keeps a persisted potentially-insufficient flag in settings storage
 * under the AuthChecker section. The public no-argument check uses the manager from
 * getDevicePolicyManager, while the package-private overload takes a manager explicitly, and both
 * wrap platform runtime errors as PasswordPolicyException. The flag is only stored and read here;
 * this class does not combine it with the platform result.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

@SuppressWarnings({"PMD.AvoidCatchingGenericException", "PMD.PreserveStackTrace"})
public class GenericActivePasswordSufficiencyChecker implements ActivePasswordSufficiencyChecker {
    static final String SECTION_AUTH_CHECKER = "AuthChecker";
    static final SettingsKey PASSWORD_POTENTIALLY_INSUFFICIENT_KEY =
            SettingsKey.of(SECTION_AUTH_CHECKER, "PasswordPotentiallyInsufficient");

    private final SettingsStorage settingsStorage;
    private final DevicePolicyManager devicePolicyManager;

    @Inject
    GenericActivePasswordSufficiencyChecker(final SettingsStorage settingsStorage,
                                            final DevicePolicyManager devicePolicyManager) {
        this.settingsStorage = settingsStorage;
        this.devicePolicyManager = devicePolicyManager;
    }

    // Protected hook, so subclasses can supply the manager that the no-argument check uses.
    protected DevicePolicyManager getDevicePolicyManager() {
        return this.devicePolicyManager;
    }

    @Override
    public boolean isActivePasswordSufficient() throws PasswordPolicyException {
        return isActivePasswordSufficient(getDevicePolicyManager());
    }

    @Override
    public boolean isPasswordPotentiallyInsufficient() {
        // A key that was never written reads as false.
        return settingsStorage.getValue(PASSWORD_POTENTIALLY_INSUFFICIENT_KEY)
                .asBoolean()
                .or(false);
    }

    @Override
    public void setPasswordPotentiallyInsufficient(final boolean potentiallyInsufficient) {
        // Overwrites any previous value; the flag stays in settings storage until it is set again.
        settingsStorage.setValue(PASSWORD_POTENTIALLY_INSUFFICIENT_KEY, StorageValue.of(potentiallyInsufficient));
    }

    // Package-private so code in this package can run the check against a specific manager
    // instance.
    boolean isActivePasswordSufficient(final DevicePolicyManager devicePolicyManager) throws PasswordPolicyException {
        try {
            return devicePolicyManager.isActivePasswordSufficient();
        } catch (RuntimeException e) {
            // The original runtime exception is kept as the cause.
            throw new PasswordPolicyException("Failed to check if password is sufficient", e);
        }
    }
}
