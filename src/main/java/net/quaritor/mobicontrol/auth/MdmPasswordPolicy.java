package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

/**
 * The password policy of the enterprise (MDM and Android Enterprise) device policy managers: the
 * base policy plus the minimum number of symbols, the CAC authentication flag and the strong
 * authentication timeout (hours after which the password must be entered again).
 */
public class MdmPasswordPolicy extends PasswordPolicy {
    /**
     * Password complexity levels ask for at least this length of an alphabetic or alphanumeric
     * password (high), and of a PIN without repeating or ordered sequences (high).
     */
    private static final int HIGH_COMPLEXITY_ALPHA_LENGTH = 6;
    private static final int HIGH_COMPLEXITY_NUMERIC_LENGTH = 8;

    private int minimumNonAlphanumericNumber;
    private boolean cacAuthenticationEnabled;
    private long requireStrongAuthTimeout;

    public MdmPasswordPolicy(final PasswordQuality passwordQuality) {
        super(passwordQuality);
    }

    public int getMinimumNonAlphanumericNumber() {
        return minimumNonAlphanumericNumber;
    }

    public void setMinimumNonAlphanumericNumber(final int minimumNonAlphanumericNumber) {
        this.minimumNonAlphanumericNumber = minimumNonAlphanumericNumber;
    }

    public boolean isCacAuthenticationEnabled() {
        return cacAuthenticationEnabled;
    }

    public void setCacAuthenticationEnabled(final boolean cacAuthenticationEnabled) {
        this.cacAuthenticationEnabled = cacAuthenticationEnabled;
    }

    public long getRequireStrongAuthTimeout() {
        return requireStrongAuthTimeout;
    }

    public void setRequireStrongAuthTimeout(final long requireStrongAuthTimeout) {
        this.requireStrongAuthTimeout = requireStrongAuthTimeout;
    }

    /**
     * True when the policy asks for a minimum count of letters, digits, lower or upper case
     * letters or symbols: the platform enforces these only for the complex quality.
     */
    @Override
    public boolean hasSpecialChars() {
        return getMinimumLetters() > 0 || getMinimumNumbers() > 0 || getMinimumLowerCase() > 0
                || getMinimumUpperCase() > 0 || minimumNonAlphanumericNumber > 0;
    }

    /**
     * The same policy with its quality expressed as the platform's password complexity (where
     * device admins can no longer set a quality): no quality is no complexity, a pattern or any
     * PIN is low, a PIN without sequences or any password is medium, and high from 8 digits or 6
     * characters on.
     */
    public static MdmPasswordPolicy getSimilarPolicyButWithComplexityQuality(final MdmPasswordPolicy policy) {
        final MdmPasswordPolicy similar = new MdmPasswordPolicy(toComplexity(policy.getPasswordQuality(),
                policy.getPasswordMinimumLength()));
        similar.setPasswordMinimumLength(policy.getPasswordMinimumLength());
        similar.setMinimumLetters(policy.getMinimumLetters());
        similar.setMinimumNumbers(policy.getMinimumNumbers());
        similar.setMinimumLowerCase(policy.getMinimumLowerCase());
        similar.setMinimumUpperCase(policy.getMinimumUpperCase());
        similar.setMaximumFailedPasswordsForWipe(policy.getMaximumFailedPasswordsForWipe());
        similar.setMaximumTimeToLock(policy.getMaximumTimeToLock());
        similar.setUniquePasswordsBeforeReuse(policy.getUniquePasswordsBeforeReuse());
        similar.setMaximumPasswordAge(policy.getMaximumPasswordAge());
        similar.setMinimumNonAlphanumericNumber(policy.getMinimumNonAlphanumericNumber());
        similar.setCacAuthenticationEnabled(policy.isCacAuthenticationEnabled());
        similar.setRequireStrongAuthTimeout(policy.getRequireStrongAuthTimeout());
        return similar;
    }

    private static PasswordQuality toComplexity(final PasswordQuality quality, final int minimumLength) {
        if (quality instanceof DefaultPasswordQuality && ((DefaultPasswordQuality) quality).name().startsWith("COMPLEXITY_")) {
            return quality;
        }
        switch (quality.getSystemQuality()) {
            case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                return DefaultPasswordQuality.COMPLEXITY_LOW;
            case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                return minimumLength >= HIGH_COMPLEXITY_NUMERIC_LENGTH
                        ? DefaultPasswordQuality.COMPLEXITY_HIGH : DefaultPasswordQuality.COMPLEXITY_MEDIUM;
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
            case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
            case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                return minimumLength >= HIGH_COMPLEXITY_ALPHA_LENGTH
                        ? DefaultPasswordQuality.COMPLEXITY_HIGH : DefaultPasswordQuality.COMPLEXITY_MEDIUM;
            default:
                return DefaultPasswordQuality.COMPLEXITY_NONE;
        }
    }
}
