/*
 * A shared-device password policy processor that works on the profile-level Auth keys instead of
 * the device-level ones. The constructor passes the shared storages to the parent and keeps its
 * own references for the two overridden steps. updatePasswordPolicyInAuthStorage writes the
 * profile quality, the minimum length and zero character minimums. applyPasswordPolicy reads these
 * values back as a profile policy and applies them through ProfilePasswordPolicyManager.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;

import app.settings.StorageValue;
import app.settings.SettingsStorage;

/**
 * Specialized shared device password policy processor for afw platforms.
 */
public final class AfwManagedProfileSharedDevicePasswordPolicyProcessor extends DefaultSharedDevicePasswordPolicyProcessor {
    private final ProfilePasswordPolicyManager profilePasswordPolicyManager;
    private final SettingsStorage settingsStorage;
    private final AfwPasswordPolicyStorage passwordPolicyStorage;

    @Inject
    public AfwManagedProfileSharedDevicePasswordPolicyProcessor(
            final ProfilePasswordPolicyManager profilePasswordPolicyManager,
            final SettingsStorage settingsStorage,
            final AfwPasswordPolicyStorage passwordPolicyStorage,
            final PasswordPolicyManager passwordPolicyManager,
            final SharedDevicePasswordPolicyStorage sharedDevicePasswordPolicyStorage,
            final SharedDeviceSettings sharedDeviceSettingsStorage) {
        super(passwordPolicyManager, passwordPolicyStorage, settingsStorage, sharedDevicePasswordPolicyStorage, sharedDeviceSettingsStorage);
        this.profilePasswordPolicyManager = profilePasswordPolicyManager;
        this.settingsStorage = settingsStorage;
        this.passwordPolicyStorage = passwordPolicyStorage;
    }

    /**
     * Reads the profile policy through readProfilePolicy, so the profile-prefixed keys written
     * below are the ones applied; any failure reaches the caller unchecked.
     */
    @Override
    public void applyPasswordPolicy() {
        try {
            profilePasswordPolicyManager.applyProfilePolicy(passwordPolicyStorage.readProfilePolicy());
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void updatePasswordPolicyInAuthStorage(final int minimumLength) {
        // The profile quality is always stored as 2, whatever the previous value.
        settingsStorage.setValue(AfwPasswordPolicyStorage.PROFILE_PASSWORD_QUALITY_KEY,
                StorageValue.of(2));
        // The caller's length is stored as is: for example, minimumLength 4 stores 4 under the
        // profile minimum length key.
        settingsStorage.setValue(AfwPasswordPolicyStorage.PROFILE_PASSWORD_MINIMUM_LENGTH_KEY, StorageValue.of(minimumLength));
        settingsStorage.setValue(AfwPasswordPolicyStorage.PROFILE_MIN_LETTER_CHARS, StorageValue.of(0));
        settingsStorage.setValue(AfwPasswordPolicyStorage.PROFILE_MIN_NUMERIC_CHARS, StorageValue.of(0));
        settingsStorage.setValue(AfwPasswordPolicyStorage.PROFILE_MIN_LOWERCASE, StorageValue.of(0));
        settingsStorage.setValue(AfwPasswordPolicyStorage.PROFILE_MIN_UPPERCASE, StorageValue.of(0));
    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions pass through undeclared, and the return type
        // lets callers write throw.
        throw (T) thrown;
    }
}
