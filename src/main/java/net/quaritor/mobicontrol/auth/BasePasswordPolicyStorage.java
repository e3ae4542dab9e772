/*
 * Reads, and clears on cleanup, the password policy stored as a SectionPayload in the "Auth"
 * settings section. read builds a PasswordPolicy from createDefault plus the stored keys, each
 * with a fallback. A stored quality marked unsupported, or a set of values that signals a cleared
 * policy, yields the default quality instead. cleanup deletes the whole section and then restores
 * a fixed set of admin-mode, revert-timeout and payload-id keys, so those survive a policy reset.
 */
package net.quaritor.mobicontrol.auth;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.admin.AdminModeStorage;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public abstract class BasePasswordPolicyStorage extends SectionPayload implements PasswordPolicyStorage {

    static final SettingsKey PASSWORD_QUALITY_KEY = SettingsKey.forSectionAndKey("Auth", "PWQ");
    static final SettingsKey PASSWORD_MINIMUM_LENGTH_KEY = SettingsKey.forSectionAndKey("Auth", "PWML");
    static final SettingsKey MAXIMUM_FAILS_WIPE_KEY = SettingsKey.forSectionAndKey("Auth", "MFPWFW");
    static final SettingsKey MAXIMUM_TIME_KEY = SettingsKey.forSectionAndKey("Auth", "ITO");
    static final SettingsKey MIN_LETTER_CHARS = SettingsKey.forSectionAndKey("Auth", "MinLetterChars");
    static final SettingsKey MIN_NUMERIC_CHARS = SettingsKey.forSectionAndKey("Auth", "MinNumericChars");
    static final SettingsKey MIN_LOWERCASE = SettingsKey.forSectionAndKey("Auth", "MinLowerChars");
    static final SettingsKey MIN_UPPERCASE = SettingsKey.forSectionAndKey("Auth", "MinUpperChars");

    static final SettingsKey MAXIMUM_PASSWORD_AGE_KEY = SettingsKey.forSectionAndKey("Auth", "MPA");

    static final SettingsKey PAYLOAD_TYPE_ID_KEY = SettingsKey.forSectionAndKey("Auth", "PayloadTypeId");
    static final SettingsKey PAYLOAD_ID_KEY = SettingsKey.forSectionAndKey("Auth", "PayloadId");
    static final SettingsKey UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = SettingsKey.forSectionAndKey("Auth", "UPBR");

    /**
     * Keys whose values are carried across cleanup. A key that is not listed here is lost when the
     * section is deleted.
     */
    static final Set<SettingsKey> KEYS_TO_SAVE_DURING_CLEANUP = Sets.newHashSet(AdminModeStorage.AUTH_ADMIN_PASSWORD,
            AdminModeStorage.AUTH_DYNAMIC_ADMIN_PASSWORD,
            AdminModeStorage.AUTH_ADMIN_PASSWORD_HASHING_SALT,
            AdminModeStorage.AUTH_ADMIN_PASSWORD_HASHING_ALGORITHM,
            AdminModeStorage.AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_SALT,
            AdminModeStorage.AUTH_DYNAMIC_ADMIN_PASSWORD_HASHING_ALGORITHM,
            AdminModeStorage.MAX_ATTEMPTS,
            AdminModeStorage.LOCKOUT_TIME_MINUTES,
            AdminModeStorage.ADMIN_PASSWORD_RESTRICTION,
            SettingsKey.forSectionAndKey("Auth", "RevertTimeout"),
            PAYLOAD_TYPE_ID_KEY,
            PAYLOAD_ID_KEY);

    /**
     * Stored qualities in this set make read return a policy that holds only the default quality.
     */
    static final Set<Integer> UNSUPPORTED_PASSWORD_QUALITIES = ImmutableSet.of(6);

    private final PasswordQualityManager passwordQualityManager;

    protected BasePasswordPolicyStorage(final SettingsStorage settingsStorage, final PasswordQualityManager passwordQualityManager) {
        super("Auth", settingsStorage);
        this.passwordQualityManager = passwordQualityManager;
    }

    private PasswordQuality getDefaultPasswordQuality() {
        // Passes -1 to the quality manager's system-quality mapping to get the default quality.
        return passwordQualityManager.fromSystemQuality(-1);
    }

    @Override
    public void cleanup() {
        // The values are captured before deleteSection, because that call removes them. The map is
        // presized to the key count.
        Map<SettingsKey, StorageValue> toSave = new HashMap<>(KEYS_TO_SAVE_DURING_CLEANUP.size());
        for (SettingsKey keyToSave : KEYS_TO_SAVE_DURING_CLEANUP) {
            toSave.put(keyToSave, storage.getValue(keyToSave));
        }

        storage.deleteSection("Auth");

        for (Map.Entry<SettingsKey, StorageValue> entry : toSave.entrySet()) {
            storage.setValue(entry.getKey(), entry.getValue());
        }
    }

    PasswordQuality getPasswordQuality(final int settingsQuality, final int passwordMinimumLength,
                                       final int maximumFailedLoginAttemptsToWipe, final long maximumTimeToLock) {
        // policy was received cleared
        if (passwordMinimumLength == 0 && maximumFailedLoginAttemptsToWipe == -1 && maximumTimeToLock == 0) {
            return getDefaultPasswordQuality();
        }
        return getPasswordQualityManager().fromSettings(settingsQuality);
    }

    protected PasswordQualityManager getPasswordQualityManager() {
        return passwordQualityManager;
    }

    @Override
    public Optional<Integer> getRevertTimeOut() {
        return storage.getValue(SettingsKey.forSectionAndKey("Auth", "RevertTimeout")).getInteger();
    }

    /**
     * Unsupported password qualities, i.e. return default password policy.
     *
     * @return set of unsupported password qualities
     */
    Set<Integer> getUnsupportedPasswordQualities() {
        return UNSUPPORTED_PASSWORD_QUALITIES;
    }

    @Override
    public boolean isPolicyAvailable() {
        // the absence of the value means no restrictions
        return storage.getValue(PASSWORD_QUALITY_KEY).getInteger().or(-1) != -1;
    }

    @Override
    public PasswordPolicy read() {
        final PasswordPolicy policy = createDefault();

        // Only counts of 0 or more replace the default's wipe setting. A missing key reads as -1
        // and is skipped.
        final int maximumFailedLoginAttemptsToWipe = readIntValueOrDefault(MAXIMUM_FAILS_WIPE_KEY, -1);
        if (maximumFailedLoginAttemptsToWipe > -1) {
            policy.setMaximumFailedPasswordsForWipe(maximumFailedLoginAttemptsToWipe);
        }

        // The lock time is stored as a float, read with -1 as the fallback, and converted to the
        // system value by PasswordPolicy.
        final long maximumTimeToLock = PasswordPolicy.settingsToSystemMaximumTimeToLock(
                readFloatValueOrDefault(MAXIMUM_TIME_KEY, -1));
        policy.setMaximumTimeToLock(maximumTimeToLock);

        final int minimumPasswordLength = readIntValueOrDefault(PASSWORD_MINIMUM_LENGTH_KEY, 0);
        policy.setPasswordMinimumLength(minimumPasswordLength);

        final int settingsPasswordQuality = readIntValueOrDefault(PASSWORD_QUALITY_KEY, -1);
        // This check comes after wipe, lock time and length are read but before quality is set,
        // and the policy it returns discards those values.
        if (getUnsupportedPasswordQualities().contains(settingsPasswordQuality)) {
            return new PasswordPolicy(getDefaultPasswordQuality());
        }
        // The raw wipe count and the converted lock time are passed in, so an empty section read
        // with length 0 can take the cleared branch when the converted time is 0.
        policy.setPasswordQuality(getPasswordQuality(settingsPasswordQuality, minimumPasswordLength, maximumFailedLoginAttemptsToWipe,
                maximumTimeToLock));

        policy.setMinimumLetters(readIntValueOrDefault(MIN_LETTER_CHARS, 0));
        policy.setMinimumNumbers(readIntValueOrDefault(MIN_NUMERIC_CHARS, 0));
        policy.setMinimumLowerCase(readIntValueOrDefault(MIN_LOWERCASE, 0));
        policy.setMinimumUpperCase(readIntValueOrDefault(MIN_UPPERCASE, 0));

        // Reuse count and maximum age both default to 0 when they are not stored.
        policy.setUniquePasswordsBeforeReuse(readIntValueOrDefault(UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0));
        policy.setMaximumPasswordAge(readIntValueOrDefault(MAXIMUM_PASSWORD_AGE_KEY, 0));

        return policy;
    }

    protected float readFloatValueOrDefault(final SettingsKey key, final float defaultValue) {
        return storage.getValue(key).getFloat().or(defaultValue);
    }

    protected int readIntValueOrDefault(final SettingsKey key, final int defaultValue) {
        return storage.getValue(key).getInteger().or(defaultValue);
    }
}
