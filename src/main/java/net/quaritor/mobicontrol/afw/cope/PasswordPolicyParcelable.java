package net.quaritor.mobicontrol.afw.cope;

import android.os.Parcel;
import android.os.Parcelable;

import net.quaritor.mobicontrol.auth.MdmPasswordPolicy;
import net.quaritor.mobicontrol.auth.PasswordPolicy;

/**
 * The work profile's active password policy as the profile agent pushes it to the device owner,
 * which stores each value under its settings key and applies the policy read back from there.
 * Values keep the settings' units: the lock time in minutes, the strong authentication timeout
 * in hours, the quality as a DefaultPasswordQuality name, the flags as "true"/"false".
 */
public class PasswordPolicyParcelable implements Parcelable {

    public static final Parcelable.Creator<PasswordPolicyParcelable> CREATOR =
            new Parcelable.Creator<PasswordPolicyParcelable>() {
                public PasswordPolicyParcelable createFromParcel(Parcel in) {
                    return new PasswordPolicyParcelable(in);
                }

                public PasswordPolicyParcelable[] newArray(int size) {
                    return new PasswordPolicyParcelable[size];
                }
            };

    // The sequence and change lengths and the visibility flag are not part of MdmPasswordPolicy:
    // a policy built from it leaves them unset (0 is no limit, null reads as false).
    private int maxCharSequenceLength;
    private final int maximumFailedPasswordsForWipe;
    private int maxNumericSequenceLength;
    private final long maximumPasswordAge;
    private final long maximumTimeToLockMinutes;
    private int minimumChangeLength;
    private final int minimumLetters;
    private final int minimumLowerCase;
    private final int minimumNonAlphanumeric;
    private final int minimumNumbers;
    private final int minimumUpperCase;
    private final int passwordMinimumLength;
    private final String passwordQuality;
    private final String hasSpecialChars;
    private final long requireStrongAuthTimeoutHours;
    private final int uniquePasswordsBeforeReuse;
    private final String cacAuthenticationEnabled;
    private String passwordVisibilityEnabled;

    public PasswordPolicyParcelable(final MdmPasswordPolicy policy) {
        maximumFailedPasswordsForWipe = policy.getMaximumFailedPasswordsForWipe();
        maximumPasswordAge = policy.getMaximumPasswordAge();
        maximumTimeToLockMinutes = policy.getMaximumTimeToLock() / PasswordPolicy.MILLISECONDS_IN_A_MINUTE;
        minimumLetters = policy.getMinimumLetters();
        minimumLowerCase = policy.getMinimumLowerCase();
        minimumNonAlphanumeric = policy.getMinimumNonAlphanumericNumber();
        minimumNumbers = policy.getMinimumNumbers();
        minimumUpperCase = policy.getMinimumUpperCase();
        passwordMinimumLength = policy.getPasswordMinimumLength();
        passwordQuality = policy.getPasswordQuality().getName();
        hasSpecialChars = String.valueOf(policy.hasSpecialChars());
        requireStrongAuthTimeoutHours = policy.getRequireStrongAuthTimeout();
        uniquePasswordsBeforeReuse = policy.getUniquePasswordsBeforeReuse();
        cacAuthenticationEnabled = String.valueOf(policy.isCacAuthenticationEnabled());
    }

    protected PasswordPolicyParcelable(Parcel in) {
        maxCharSequenceLength = in.readInt();
        maximumFailedPasswordsForWipe = in.readInt();
        maxNumericSequenceLength = in.readInt();
        maximumPasswordAge = in.readLong();
        maximumTimeToLockMinutes = in.readLong();
        minimumChangeLength = in.readInt();
        minimumLetters = in.readInt();
        minimumLowerCase = in.readInt();
        minimumNonAlphanumeric = in.readInt();
        minimumNumbers = in.readInt();
        minimumUpperCase = in.readInt();
        passwordMinimumLength = in.readInt();
        passwordQuality = in.readString();
        hasSpecialChars = in.readString();
        requireStrongAuthTimeoutHours = in.readLong();
        uniquePasswordsBeforeReuse = in.readInt();
        cacAuthenticationEnabled = in.readString();
        passwordVisibilityEnabled = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxCharSequenceLength);
        dest.writeInt(maximumFailedPasswordsForWipe);
        dest.writeInt(maxNumericSequenceLength);
        dest.writeLong(maximumPasswordAge);
        dest.writeLong(maximumTimeToLockMinutes);
        dest.writeInt(minimumChangeLength);
        dest.writeInt(minimumLetters);
        dest.writeInt(minimumLowerCase);
        dest.writeInt(minimumNonAlphanumeric);
        dest.writeInt(minimumNumbers);
        dest.writeInt(minimumUpperCase);
        dest.writeInt(passwordMinimumLength);
        dest.writeString(passwordQuality);
        dest.writeString(hasSpecialChars);
        dest.writeLong(requireStrongAuthTimeoutHours);
        dest.writeInt(uniquePasswordsBeforeReuse);
        dest.writeString(cacAuthenticationEnabled);
        dest.writeString(passwordVisibilityEnabled);
    }

    /** Longest run of repeated characters allowed; 0 is no limit. */
    public int getMaxCharSequenceLength() {
        return maxCharSequenceLength;
    }

    /** Failed attempts before the device is wiped; -1 is off. */
    public int getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    /** Longest numeric sequence allowed; 0 is no limit. */
    public int getMaxNumericSequenceLength() {
        return maxNumericSequenceLength;
    }

    public long getMaximumPasswordAge() {
        return maximumPasswordAge;
    }

    /** Idle time before the screen locks, in minutes; 0 is no lock. */
    public long getMaximumTimeToLockMinutes() {
        return maximumTimeToLockMinutes;
    }

    /** Characters a new password must change from the old one; 0 is no limit. */
    public int getMinimumChangeLength() {
        return minimumChangeLength;
    }

    public int getMinimumLetters() {
        return minimumLetters;
    }

    public int getMinimumLowerCase() {
        return minimumLowerCase;
    }

    public int getMinimumNonAlphanumeric() {
        return minimumNonAlphanumeric;
    }

    public int getMinimumNumbers() {
        return minimumNumbers;
    }

    public int getMinimumUpperCase() {
        return minimumUpperCase;
    }

    public int getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    /** The quality's DefaultPasswordQuality name. */
    public String getPasswordQuality() {
        return passwordQuality;
    }

    /** "true" when the policy asks for minimum counts of character kinds. */
    public String getHasSpecialChars() {
        return hasSpecialChars;
    }

    /** Hours after which the password must be entered again. */
    public long getRequireStrongAuthTimeoutHours() {
        return requireStrongAuthTimeoutHours;
    }

    public int getUniquePasswordsBeforeReuse() {
        return uniquePasswordsBeforeReuse;
    }

    public String getCacAuthenticationEnabled() {
        return cacAuthenticationEnabled;
    }

    /** "true" when the password may be shown while typed. */
    public String getPasswordVisibilityEnabled() {
        return passwordVisibilityEnabled;
    }
}
