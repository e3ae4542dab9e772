package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import java.util.BitSet;

import net.quaritor.mobicontrol.afw.cope.PasswordPolicyParcelable;

import app.settings.StorageValue;
import app.settings.SettingsStorage;

public final class AfwCope80ManagedDevicePasswordPolicyStorage extends AfwPasswordPolicyStorage {
    @Inject
    public AfwCope80ManagedDevicePasswordPolicyStorage(final SettingsStorage settingsStorage,
                                                       final PasswordQualityManager qualityManager,
                                                       final @PasswordPolicyFlags BitSet flags) {
        super(settingsStorage, qualityManager, flags);
    }

    /**
     * Writes the values of the received policy to the settings storage.
     *
     * @param policy wrapping the policy details
     * @param passwordQuality settings value of the password quality
     */
    private void updateDBTable(PasswordPolicyParcelable policy, int passwordQuality) {
        // The quality passed in is written, not the raw quality from the parcel.
        storage.put(PASSWORD_QUALITY_KEY, StorageValue.of(passwordQuality));
        storage.put(MAXIMUM_TIME_KEY, StorageValue.of(policy.getMaximumTimeToLockMinutes()));
        storage.put(MAXIMUM_FAILS_WIPE_KEY, StorageValue.of(policy.getMaximumFailedPasswordsForWipe()));
        storage.put(PASSWORD_MINIMUM_LENGTH_KEY, StorageValue.of(policy.getPasswordMinimumLength()));
        // parseBoolean gives false for null or any text other than "true" (case ignored), and the
        // same holds for getPasswordVisibilityEnabled().
        storage.put(MdmPasswordPolicyStorage.CAC_AUTH_KEY, StorageValue.of(Boolean.parseBoolean(policy.getCacAuthenticationEnabled())));
        storage.put(MAXIMUM_PASSWORD_AGE_KEY, StorageValue.of(policy.getMaximumPasswordAge()));
        storage.put(MdmPasswordPolicyStorage.MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY, StorageValue.of(policy.getMinimumNonAlphanumeric()));
        storage.put(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, StorageValue.of(policy.getUniquePasswordsBeforeReuse()));
        storage.put(MIN_LETTER_CHARS, StorageValue.of(policy.getMinimumLetters()));
        storage.put(MIN_NUMERIC_CHARS, StorageValue.of(policy.getMinimumNumbers()));
        storage.put(MIN_LOWERCASE, StorageValue.of(policy.getMinimumLowerCase()));
        storage.put(MIN_UPPERCASE, StorageValue.of(policy.getMinimumUpperCase()));
        storage.put(MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT_KEY, StorageValue.of(policy.getRequireStrongAuthTimeoutHours()));
    }

    public void setPolicyFromPO(PasswordPolicyParcelable policy) {
        // valueOf throws IllegalArgumentException if getPasswordQuality() names no DefaultPasswordQuality.
        int settingsQuality = DefaultPasswordQuality.valueOf(String.valueOf(policy.getPasswordQuality())).getSettingsQuality();
        boolean disabled = PasswordPolicy.settingsToSystemMaximumTimeToLock(policy.getMaximumTimeToLockMinutes()) == 0L;
        // When getPasswordMinimumLength() is 0, getMaximumFailedPasswordsForWipe() is -1 and the lock
        // time maps to 0, the quality falls back to UNSPECIFIED whatever getPasswordQuality() says.
        if (policy.getPasswordMinimumLength() == 0 && policy.getMaximumFailedPasswordsForWipe() == -1 && disabled) {
            settingsQuality = DefaultPasswordQuality.UNSPECIFIED.getSettingsQuality();
        }
        PasswordQuality quality = getPasswordQualityManager().fromSettings(settingsQuality);
        // getHasSpecialChars() is parsed like the other boolean fields, so null gives false.
        quality = getPasswordQualityManager().adjustPasswordQuality(quality, Boolean.parseBoolean(policy.getHasSpecialChars()));
        updateDBTable(policy, quality.getSettingsQuality());
    }
}
