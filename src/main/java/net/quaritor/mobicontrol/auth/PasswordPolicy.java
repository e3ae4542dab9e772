/*
 * Holds one set of password rules and checks candidate passwords against them. The rules are
 * counts for length, letters, digits and letter case, wipe and lock limits, age and reuse, plus a
 * quality object. testPassword picks a checker from the quality's settings value. Each checker
 * pairs a character-class test from the validation helpers with a length test, and on failure
 * returns a result carrying a message key and the number to show. equals, hashCode and
 * isStricterThan compare policies. The quality must be non-null before testPassword,
 * getWarningText or isStricterThan run, since each calls into it.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;

import app.util2.StringUtils;

import strings.StringRetriever;
import strings.StringKey;

import validation.AlarmHelper;

/**
 * Represents Password Policy DTO.
 */
public class PasswordPolicy {
    /**
     * Lowest value setMaximumFailedPasswordsForWipe accepts.
     */
    public static final int LOCK_NONE = -1;

    /**
     * Lock timeout returned by settingsToSystemMaximumTimeToLock for a non-positive minute count.
     */
    public static final long LOCK_NONE_TIMEOUT = 0;

    /**
     * Floor used only by checkUnspecifiedPassword, independent of passwordMinimumLength.
     */
    private static final int DEFAULT_MIN_PASSWORD = 4;

    public static final long MILLISECONDS_IN_A_MINUTE = 1000L * 60L;

    private int passwordMinimumLength;

    private int minimumLetters;

    private int minimumNumbers;

    private PasswordQuality passwordQuality;

    private int minimumUpperCase;

    private int minimumLowerCase;

    private int maximumFailedPasswordsForWipe;

    private long maximumTimeToLock;

    private int uniquePasswordsBeforeReuse;

    private long maximumPasswordAge;

    public PasswordPolicy(final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * Fails when the alphanumeric rule rejects the text or the text is shorter than
     * passwordMinimumLength. Both failures yield the same message key, with the minimum length as
     * its number.
     */
    private PasswordPolicyResult checkActualAlphaNumericPassword(final CharSequence pass) {
        if (!AlarmHelper.AlphaNumeric.INSTANCE.isValid(pass) || !isPasswordLengthSufficient(pass)) {
            return PasswordPolicyResult.getFailure(StringKey.PASSWORD_REQUIRES_AT_LEAST_N_ALNUM_CHARACTERS,
                    passwordMinimumLength);
        }

        return PasswordPolicyResult.getSuccess();
    }

    private PasswordPolicyResult checkAlphaNumericPassword(final PasswordQuality passwordQuality,
                                                           final CharSequence pass) {

        // The branch is chosen by system quality, not settings quality. A policy whose settings
        // value is 0 therefore still gets the complex rules when its system quality is the
        // platform's complex level.
        if (passwordQuality.getSystemQuality() == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX) {
            return checkComplexPassword(pass);
        } else {
            return checkActualAlphaNumericPassword(pass);
        }
    }

    private PasswordPolicyResult checkAlphabeticPassword(final CharSequence pass) {
        if (!AlarmHelper.Alphabetic.INSTANCE.isValid(pass) || !isPasswordLengthSufficient(pass)) {
            return PasswordPolicyResult.getFailure(StringKey.PASSWORD_REQUIRES_AT_LEAST_N_CHARACTERS, passwordMinimumLength);
        }

        return PasswordPolicyResult.getSuccess();
    }

    private PasswordPolicyResult checkComplexPassword(final CharSequence pass) {
        if (!AlarmHelper.Complex.INSTANCE.isValid(pass) || !isPasswordLengthSufficient(pass)) {
            return PasswordPolicyResult
                    .getFailure(StringKey.PASSWORD_REQUIRES_AT_LEAST_N_CHARS_AND_BE_COMPLEX,
                            passwordMinimumLength);
        }

        return PasswordPolicyResult.getSuccess();
    }

    /**
     * Only length is checked here; the characters are not tested for being digits. With a minimum
     * of 6, "abc123" passes and "12345" fails with 6 as the number.
     */
    private PasswordPolicyResult checkNumericPassword(final CharSequence pass) {
        if (!isPasswordLengthSufficient(pass)) {
            return PasswordPolicyResult.getFailure(StringKey.PASSWORD_REQUIRES_AT_LEAST_N_NUMBERS, passwordMinimumLength);
        }

        return PasswordPolicyResult.getSuccess();
    }

    private static PasswordPolicyResult checkUnspecifiedPassword(final CharSequence pass) {
        // An empty password passes, and so does any password of four or more characters. "abc"
        // fails with 4 as the number, whatever passwordMinimumLength holds.
        if (!StringUtils.isEmpty(pass) && pass.length() < DEFAULT_MIN_PASSWORD) {
            // We also want to force the minimum length of the password to be four symbols
            return PasswordPolicyResult.getFailure(StringKey.PASSWORD_REQUIRES_AT_LEAST_N_SYMBOLS, DEFAULT_MIN_PASSWORD);
        }
        return PasswordPolicyResult.getSuccess();
    }



    /**
     * Compares the six counts and the lock timeout, then the quality by reference.
     * maximumPasswordAge and uniquePasswordsBeforeReuse are not compared, so policies that differ
     * only there are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PasswordPolicy that = (PasswordPolicy) o;

        if (maximumFailedPasswordsForWipe != that.maximumFailedPasswordsForWipe) {
            return false;
        }

        if (maximumTimeToLock != that.maximumTimeToLock) {
            return false;
        }

        if (minimumLetters != that.minimumLetters) {
            return false;
        }

        if (minimumLowerCase != that.minimumLowerCase) {
            return false;
        }

        if (minimumNumbers != that.minimumNumbers) {
            return false;
        }

        if (minimumUpperCase != that.minimumUpperCase) {
            return false;
        }
        if (passwordMinimumLength != that.passwordMinimumLength) {
            return false;
        }

        return getPasswordQuality() == that.getPasswordQuality();
    }

    /**
     * @return the maximumFailedPasswordsForWipe
     */
    public int getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    /**
     * @return the maximumPasswordAge
     */
    public long getMaximumPasswordAge() {
        return maximumPasswordAge;
    }

    /**
     * @return the maximumTimeToLock
     */
    public long getMaximumTimeToLock() {
        return maximumTimeToLock;
    }

    /**
     * @return the minimumLetters
     */
    public int getMinimumLetters() {
        return minimumLetters;
    }

    /**
     * @return the minimumLowerCase
     */
    public int getMinimumLowerCase() {
        return minimumLowerCase;
    }

    /**
     * @return the minimumNumbers
     */
    public int getMinimumNumbers() {
        return minimumNumbers;
    }

    /**
     * @return the minimumUpperCase
     */
    public int getMinimumUpperCase() {
        return minimumUpperCase;
    }

    /**
     * @return the passwordMinimumLength
     */
    public int getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    /**
     * @return the passwordQuality
     */
    public PasswordQuality getPasswordQuality() {
        return passwordQuality;
    }

    /**
     * @return the number of unique passwords that must be created before a previous one may be reused
     */
    public int getUniquePasswordsBeforeReuse() {
        return uniquePasswordsBeforeReuse;
    }

    /**
     * Returns human-readable warning message reflecting this policy.
     * @param stringRetriever
     * @return readable message
     */
    public String getWarningText(StringRetriever stringRetriever) {
        // The text comes from the quality object given the minimum length; no other count appears
        // in it.
        return getPasswordQuality().toDisplayString(stringRetriever, getPasswordMinimumLength());
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields equals compares, in a multiply-by-31 chain. Keep both
        // methods in step when a field joins either one.
        int result = maximumFailedPasswordsForWipe;
        // Folds the 64-bit timeout into 32 bits by XOR of its high and low halves, as
        // Long.hashCode does.
        result = 31 * result + (int) (maximumTimeToLock ^ (maximumTimeToLock >>> 32));
        result = 31 * result + passwordMinimumLength;
        result = 31 * result + minimumLetters;
        result = 31 * result + minimumNumbers;
        result = 31 * result + minimumUpperCase;
        result = 31 * result + minimumLowerCase;
        result = 31 * result + (passwordQuality == null ? 0 : passwordQuality.hashCode());
        return result;
    }

    protected boolean isPasswordLengthSufficient(final CharSequence pass) {
        // Inclusive: with a minimum of 4, a four-character password is long enough. A minimum of
        // zero or below accepts any text, including empty.
        return passwordMinimumLength <= pass.length();
    }

    /**
     * @param that another policy
     * @return true if this policy is defined stricter
     */
    public boolean isStricterThan(PasswordPolicy that) {
        // True when any single field is higher in this policy, even if others are lower. So
        // a.isStricterThan(b) and b.isStricterThan(a) can both be true, as with length 6 and no
        // letters against length 4 and 2 letters. Lock, wipe, age and reuse values are not
        // considered.
        return (this.passwordMinimumLength > that.passwordMinimumLength)
                || (this.minimumLetters > that.minimumLetters)
                || (this.minimumNumbers > that.minimumNumbers)
                || (this.minimumUpperCase > that.minimumUpperCase)
                || (this.minimumLowerCase > that.minimumLowerCase)
                || (this.passwordQuality.getSystemQuality() > that.passwordQuality.getSystemQuality());
    }

    /**
     * @param maximumFailedPasswordsForWipe
     * the maximumFailedPasswordsForWipe to set
     */
    public void setMaximumFailedPasswordsForWipe(final int maximumFailedPasswordsForWipe) {
        // Accepts -1 and every value from 0 upward; -2 and below throw before the field changes.
        if (maximumFailedPasswordsForWipe < LOCK_NONE) {
            throw new IllegalArgumentException("maximumFailedPasswordsForWipe should be positive value.");
        }
        this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
    }

    /**
     * @param maximumPasswordAge the maximumPasswordAge to set
     */
    public void setMaximumPasswordAge(final long maximumPasswordAge) {
        this.maximumPasswordAge = maximumPasswordAge;
    }

    /**
     * @param maximumTimeToLock
     * the maximumTimeToLock to set
     */
    public void setMaximumTimeToLock(final long maximumTimeToLock) {
        this.maximumTimeToLock = maximumTimeToLock;
    }

    /**
     * @param minimumLetters
     * the minimumLetters to set
     */
    public void setMinimumLetters(final int minimumLetters) {
        this.minimumLetters = minimumLetters;
    }

    /**
     * @param minimumLowerCase
     * the minimumLowerCase to set
     */
    public void setMinimumLowerCase(final int minimumLowerCase) {
        this.minimumLowerCase = minimumLowerCase;
    }

    /**
     * @param minimumNumbers
     * the minimumNumbers to set
     */
    public void setMinimumNumbers(final int minimumNumbers) {
        this.minimumNumbers = minimumNumbers;
    }

    /**
     * @param minimumUpperCase
     * the minimumUpperCase to set
     */
    public void setMinimumUpperCase(final int minimumUpperCase) {
        this.minimumUpperCase = minimumUpperCase;
    }

    /**
     * @param passwordMinimumLength
     * the passwordMinimumLength to set
     */
    public void setPasswordMinimumLength(final int passwordMinimumLength) {
        this.passwordMinimumLength = passwordMinimumLength;
    }

    /**
     * @param passwordQuality
     * the passwordQuality to set
     */
    public void setPasswordQuality(final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    /**
     * @param uniquePasswordsBeforeReuse
     * the number of unique passwords that must be created before a previous one may be reused
     */
    public void setUniquePasswordsBeforeReuse(final int uniquePasswordsBeforeReuse) {
        this.uniquePasswordsBeforeReuse = uniquePasswordsBeforeReuse;
    }

    /**
     * Validates if the specified password satisfies password policy settings.
     *
     * @param pass specified password
     * @return result
     */
    public PasswordPolicyResult testPassword(final CharSequence pass) {
        // settings quality values: -1 and 3 unspecified, 0 alphanumeric, 1 alphabetic, 2 numeric
        switch (getPasswordQuality().getSettingsQuality()) {
            case -1:
            case 3:
                return checkUnspecifiedPassword(pass);
            case 2:
                return checkNumericPassword(pass);
            case 1:
                return checkAlphabeticPassword(pass);
            case 0:
                return checkAlphaNumericPassword(getPasswordQuality(), pass);
            // Settings values other than -1, 0, 1, 2 and 3 pass without any check.
            default:
                return PasswordPolicyResult.getSuccess();
        }
    }

    @Override
    public String toString() {
        // Prints only four fields; the letter, digit and case counts, age and reuse are left out.
        return "PasswordPolicy{" + "maximumFailedPasswordsForWipe=" + maximumFailedPasswordsForWipe +
                ", maximumTimeToLock=" + maximumTimeToLock +
                ", passwordMinimumLength=" + passwordMinimumLength +
                ", passwordQuality=" + passwordQuality +
                '}';
    }

    public static long settingsToSystemMaximumTimeToLock(float minutes) {
        // Converts minutes to milliseconds through a double so fractions survive: 1.5 gives 90000.
        // Zero, negatives and NaN fail the > 0 test and give 0. The long cast truncates any
        // fraction of a millisecond.
        return minutes > 0 ? (long) (minutes * (double) MILLISECONDS_IN_A_MINUTE) : LOCK_NONE_TIMEOUT;
    }

    public boolean hasSpecialChars() { return false; }
}
