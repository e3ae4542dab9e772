/*
 * Extends the MDM password policy storage with profile-prefixed keys in the Auth section and two
 * feature bits from the injected flags. read() builds the device policy from the parent and
 * profile policy comes from readProfilePolicy(); both then pass through the same two flag steps.
 * Bit REQUIRE_STRONG_AUTH_TIMEOUT adds a strong auth timeout read from an hours key. Bit
 * REQUIRE_COMPLEXITY_POLICY swaps the result for its complexity-quality equivalent.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import java.util.BitSet;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class AfwPasswordPolicyStorage extends MdmPasswordPolicyStorage implements ProfilePasswordPolicyStorage {
    /**
     * Indexes of bits in the injected BitSet, not settings values.
     */
    public static final int REQUIRE_STRONG_AUTH_TIMEOUT = 1;
    public static final int REQUIRE_COMPLEXITY_POLICY = 2;

    /**
     * Protected so that the shared-device processor can write these profile keys directly.
     */
    protected static final SettingsKey PROFILE_PASSWORD_QUALITY_KEY = SettingsKey.of("Auth", "WPWQ");
    protected static final SettingsKey PROFILE_PASSWORD_MINIMUM_LENGTH_KEY = SettingsKey.of("Auth", "WPWML");
    protected static final SettingsKey PROFILE_MIN_LETTER_CHARS = SettingsKey.of("Auth", "WMinLetterChars");
    protected static final SettingsKey PROFILE_MIN_NUMERIC_CHARS = SettingsKey.of("Auth", "WMinNumericChars");
    protected static final SettingsKey PROFILE_MIN_LOWERCASE = SettingsKey.of("Auth", "WMinLowerChars");
    protected static final SettingsKey PROFILE_MIN_UPPERCASE = SettingsKey.of("Auth", "WMinUpperChars");
    protected static final SettingsKey MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT_KEY =
            SettingsKey.of("Auth", "MaxHoursAuthTimeout");
    private static final SettingsKey PROFILE_MAXIMUM_TIME_KEY = SettingsKey.of("Auth", "WITO");
    private static final SettingsKey PROFILE_MAXIMUM_FAILS_WIPE_KEY = SettingsKey.of("Auth", "WMFPWFW");
    private static final SettingsKey PROFILE_CAC_AUTH_KEY = SettingsKey.of("Auth", "WCacAuth");
    private static final SettingsKey PROFILE_MAXIMUM_PASSWORD_AGE_KEY = SettingsKey.of("Auth", "WMPA");
    private static final SettingsKey PROFILE_MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY = SettingsKey.of("Auth", "WMNAN");
    private static final SettingsKey PROFILE_UNIQUE_PASSWORDS_BEFORE_REUSE_KEY = SettingsKey.of("Auth", "WUPBR");
    private static final SettingsKey PROFILE_MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT = SettingsKey.of("Auth", "WPMaxHoursAuthTimeout");

    private final BitSet flags;

    @Inject
    AfwPasswordPolicyStorage(
            final SettingsStorage settingsStorage,
            final PasswordQualityManager passwordQualityManager,
            @PasswordPolicyFlags final BitSet flags) {
        super(settingsStorage, passwordQualityManager);
        this.flags = flags;
    }

    /**
     * Does nothing when the bit is clear; otherwise a missing value gives a timeout of 0.
     */
    private void setRequireStrongAuthTimeoutIfNeeded(final MdmPasswordPolicy mdmPasswordPolicy, final SettingsKey key) {
        if (flags.get(REQUIRE_STRONG_AUTH_TIMEOUT)) {
            final Long authenticationTimeout = storage.getValue(key).getLong().or(0L);
            mdmPasswordPolicy.setRequireStrongAuthTimeout(authenticationTimeout);
        }
    }

    /**
     * When the bit is set, the returned object is a new complexity-based policy instead of the
     * MdmPasswordPolicy that was passed in.
     */
    private PasswordPolicy transformToComplexityPolicyIfNeeded(final MdmPasswordPolicy mdmPasswordPolicy) {
        return flags.get(REQUIRE_COMPLEXITY_POLICY) ?
                MdmPasswordPolicy.getSimilarPolicyButWithComplexityQuality(mdmPasswordPolicy) : mdmPasswordPolicy;
    }

    /**
     * Profile quality uses the same inherited calculation as the device quality.
     */
    PasswordQuality getProfilePasswordQuality(final int quality, final int minLetters,
                                              final int maxAttempts, final long maxTime) {
        return getPasswordQuality(quality, minLetters, maxAttempts, maxTime);
    }

    @Override
    public boolean isProfilePolicyAvailable() {
        // Both a missing value and a stored -1 count as no profile policy; for example, WPWQ
        // stored as 2 gives true.
        return storage.getValue(PROFILE_PASSWORD_QUALITY_KEY).getInteger().or(-1) != -1;
    }

    @Override
    public PasswordPolicy read() {
        // Relies on the parent's read returning an MdmPasswordPolicy; any other type fails the
        // cast.
        final MdmPasswordPolicy policy = (MdmPasswordPolicy) super.read();
        setRequireStrongAuthTimeoutIfNeeded(policy, MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT_KEY);
        return transformToComplexityPolicyIfNeeded(policy);
    }

    @SuppressWarnings("OverlyLongMethod")
    @Override
    public PasswordPolicy readProfilePolicy() {
        // Each value missing from storage keeps the default value or the fallback given below.
        final MdmPasswordPolicy px = (MdmPasswordPolicy) createDefault();

        int intValue = readIntValueOrDefault(PROFILE_MAXIMUM_FAILS_WIPE_KEY, -1);
        // A missing value reads as -1 and is skipped, so the default failed-attempt limit stays in
        // place.
        if (intValue > -1) {
            px.setMaximumFailedPasswordsForWipe(intValue);
        }
        final long systemTime =
                PasswordPolicy.settingsToSystemMaximumTimeToLock(readFloatValueOrDefault(PROFILE_MAXIMUM_TIME_KEY, -1F));
        px.setMaximumTimeToLock(systemTime);

        final int minLength = readIntValueOrDefault(PROFILE_PASSWORD_MINIMUM_LENGTH_KEY, 0);
        px.setPasswordMinimumLength(minLength);
        final int minLetters = readIntValueOrDefault(PROFILE_MIN_LETTER_CHARS, 0);
        px.setMinimumLetters(minLetters);
        final int minNumeric = readIntValueOrDefault(PROFILE_MIN_NUMERIC_CHARS, 0);
        px.setMinimumNumbers(minNumeric);
        final int minLowerCase = readIntValueOrDefault(PROFILE_MIN_LOWERCASE, 0);
        px.setMinimumLowerCase(minLowerCase);
        final int minUpperCase = readIntValueOrDefault(PROFILE_MIN_UPPERCASE, 0);
        px.setMinimumUpperCase(minUpperCase);
        final int uniquePasswordsBeforeUse =
                readIntValueOrDefault(PROFILE_UNIQUE_PASSWORDS_BEFORE_REUSE_KEY, 0);
        px.setUniquePasswordsBeforeReuse(uniquePasswordsBeforeUse);

        final int minNonAlphaChars =
                readIntValueOrDefault(PROFILE_MINIMUM_NON_ALPHANUMERIC_NUMBER_KEY, 0);
        px.setMinimumNonAlphanumericNumber(minNonAlphaChars);
        final int maximumPassAge = readIntValueOrDefault(PROFILE_MAXIMUM_PASSWORD_AGE_KEY, 0);
        px.setMaximumPasswordAge(maximumPassAge);
        // Only a stored 1 turns CAC authentication on; 0, 2 or a missing value leave it off.
        final boolean cacAuth = readIntValueOrDefault(PROFILE_CAC_AUTH_KEY, 0) == 1;
        px.setCacAuthenticationEnabled(cacAuth);
        final int defaultQuality = DefaultPasswordQuality.UNSPECIFIED.getSettingsQuality();
        // Quality comes from the stored value, or the UNSPECIFIED settings quality if missing,
        // combined with the minimum length, the failed-attempt value (-1 if missing) and the
        // converted lock time.
        final PasswordQuality quality = getProfilePasswordQuality(readIntValueOrDefault(PROFILE_PASSWORD_QUALITY_KEY,
                defaultQuality), minLength, intValue, systemTime);
        // Adjusted after all the character minimums are set, so hasSpecialChars sees the final
        // values.
        px.setPasswordQuality(getPasswordQualityManager().adjustPasswordQuality(quality, px.hasSpecialChars()));

        // The profile policy reads its own hours key, not the device key used in read().
        setRequireStrongAuthTimeoutIfNeeded(px, PROFILE_MAXIMUM_HOURS_AUTHENTICATION_TIMEOUT);

        return transformToComplexityPolicyIfNeeded(px);
    }
}
