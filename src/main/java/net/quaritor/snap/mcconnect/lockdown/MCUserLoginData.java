/*
 * Carries one user's userRId, first and last name, email, groupName, idpType, an int loginMethod,
 * userName and failureReason, with capitalised Gson keys for JSON and a Parcelable form for
 * passing between Android components. writeToParcel writes the fields in declaration order, with
 * loginMethod as an int after idpType. MCUserLoginDataCreator reads that sequence back into the
 * constructor. All fields are final; copy and copy$default produce modified instances, and equals,
 * hashCode and toString cover all nine fields.
 */
package net.quaritor.snap.mcconnect.lockdown;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable record of a user's login details with an optional failure reason. Only userRId goes
 * through Intrinsics.checkNotNullParameter; every other string may be null.
 */
public final class MCUserLoginData implements Parcelable {
    /**
     * "UserRId"
     */
    @SerializedName("UserRId")
    private final String userRId;

    /**
     * "FirstName"
     */
    @SerializedName("FirstName")
    private final String firstName;

    /**
     * "LastName"
     */
    @SerializedName("LastName")
    private final String lastName;

    /**
     * "Email"
     */
    @SerializedName("Email")
    private final String email;

    /**
     * "GroupName"
     */
    @SerializedName("GroupName")
    private final String groupName;

    /**
     * "IdpType"
     */
    @SerializedName("IdpType")
    private final String idpType;

    /**
     * "LoginMethod"
     */
    @SerializedName("LoginMethod")
    private final int loginMethod;

    /**
     * "UserName"
     */
    @SerializedName("UserName")
    private final String userName;

    /**
     * "FailureReason"
     */
    @SerializedName("FailureReason")
    private final String failureReason;

    public final String getUserRId() {
        return userRId;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getEmail() {
        return email;
    }

    public final String getGroupName() {
        return groupName;
    }

    public final String getIdpType() {
        return idpType;
    }

    public final int getLoginMethod() {
        return loginMethod;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getFailureReason() {
        return failureReason;
    }

    /**
     * Only userRId is passed to Intrinsics.checkNotNullParameter. Use copy$default to keep selected current values.
     */
    public final MCUserLoginData copy(String userRId, String firstName, String lastName, String email, String groupName, String idpType, int loginMethod, String userName, String failureReason) {
        // Throws before construction if userRId is null. The other eight values, null strings
        // included, are passed through unchanged.
        Intrinsics.checkNotNullParameter(userRId, "userRId");

        return new MCUserLoginData(userRId, firstName, lastName, email, groupName, idpType, loginMethod, userName, failureReason);
    }

    /**
     * "email"
     */

    public final String getMail() {
        // getMail, getGivenName, getSurname, getGroup, getIdp, getLoginType, getLogin, getUserId
        // and getFailure each return the same field as the matching primary getter, so the two
        // sets of getters are interchangeable.
        return email;
    }

    public final String getFailure() {
        return failureReason;
    }

    /**
     * "firstName"
     */

    public final String getGivenName() {
        return firstName;
    }

    /**
     * "groupName"
     */

    public final String getGroup() {
        return groupName;
    }

    public final String getIdp() {
        return idpType;
    }

    /**
     * "lastName"
     */

    public final String getSurname() {
        return lastName;
    }

    /**
     * "loginMethod"
     */

    public final int getLoginType() {
        return loginMethod;
    }

    public final String getLogin() {
        return userName;
    }

    public final String getUserId() {
        return userRId;
    }

    public MCUserLoginData(String userRId, String firstName, String lastName, String email, String groupName, String idpType, int loginMethod, String userName, String failureReason) {
        // userRId is the only argument checked, which matches hashCode's unguarded
        // userRId.hashCode(). createFromParcel relies on this check to reject a null first string.
        Intrinsics.checkNotNullParameter(userRId, "userRId");

        this.userRId = userRId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.groupName = groupName;
        this.idpType = idpType;
        // loginMethod is a primitive, so it has no null state, and its value is not checked.
        this.loginMethod = loginMethod;
        this.userName = userName;
        this.failureReason = failureReason;
    }

    @Override
    public final int describeContents() {
        // 0 reports that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof MCUserLoginData)) {
            return false;
        } else {
            MCUserLoginData other = (MCUserLoginData) o;
            // Fields are compared in declaration order, loginMethod with ==, and the method stops
            // at the first difference. A null string equals only another null.
            if (!Intrinsics.areEqual(userRId, other.userRId)) {
                return false;
            } else if (!Intrinsics.areEqual(firstName, other.firstName)) {
                return false;
            } else if (!Intrinsics.areEqual(lastName, other.lastName)) {
                return false;
            } else if (!Intrinsics.areEqual(email, other.email)) {
                return false;
            } else if (!Intrinsics.areEqual(groupName, other.groupName)) {
                return false;
            } else if (!Intrinsics.areEqual(idpType, other.idpType)) {
                return false;
            } else if (loginMethod != other.loginMethod) {
                return false;
            } else if (!Intrinsics.areEqual(userName, other.userName)) {
                return false;
            } else {
                return Intrinsics.areEqual(failureReason, other.failureReason);
            }
        }
    }

    @Override
    public int hashCode() {
        // userRId is hashed directly, and each later nullable string contributes 0 when null. The
        // multiplications are spread across statements but give the same 31-based polynomial as
        // one field per step: at each field the running value is multiplied by 31 once before the
        // next hash is added.
        int result = userRId.hashCode();
        String value = firstName;
        int lastHash = 0;
        int fieldHash;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = (result * 31 + fieldHash) * 31;
        value = lastName;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = email;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = groupName;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = (result + fieldHash) * 31;
        value = idpType;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        // Integer.hashCode(loginMethod) is the value itself, so loginMethod 2, for example, adds 2
        // at this point.
        result = (result + fieldHash) * 31 + Integer.hashCode(loginMethod);
        value = userName;
        if (value == null) {
            fieldHash = 0;
        } else {
            fieldHash = value.hashCode();
        }

        result = (result * 31 + fieldHash) * 31;
        value = failureReason;
        if (value != null) {
            lastHash = value.hashCode();
        }

        // With failureReason null, lastHash stays 0 and the final value is the running total
        // unchanged.
        return result + lastHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The labels match the field names, and null strings print as "null".
        builder.append("MCUserLoginData(userRId=");
        builder.append(userRId).append(", ");
        builder.append("firstName=").append(firstName).append(", ");
        builder.append("lastName=").append(lastName).append(", ");
        builder.append("email=").append(email).append(", ");
        builder.append("groupName=").append(groupName).append(", ");
        builder.append("idpType=").append(idpType).append(", ");
        builder.append("loginMethod=").append(loginMethod).append(", ");
        builder.append("userName=").append(userName).append(", ");
        builder.append("failureReason=").append(failureReason);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");

        // This order is the parcel format: MCUserLoginDataCreator must read the same eight strings
        // and one int at the same positions, with loginMethod after idpType.
        dest.writeString(userRId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(groupName);
        dest.writeString(idpType);
        dest.writeInt(loginMethod);
        dest.writeString(userName);
        dest.writeString(failureReason);
    }

    /**
     * Each set bit keeps data's current value for one parameter, from bit 1 for userRId through 64
     * for loginMethod to 256 for failureReason; the last argument is not read. For example, mask
     * 510 keeps everything except userRId, which comes from the argument and is still checked for
     * null in copy.
     */
    public static final MCUserLoginData copy$default(MCUserLoginData data, String userRId, String firstName, String lastName, String email, String groupName, String idpType, int loginMethod, String userName, String failureReason, int mask, Object unused) {
        if ((mask & 1) != 0) {
            userRId = data.userRId;
        }

        if ((mask & 2) != 0) {
            firstName = data.firstName;
        }

        if ((mask & 4) != 0) {
            lastName = data.lastName;
        }

        if ((mask & 8) != 0) {
            email = data.email;
        }

        if ((mask & 16) != 0) {
            groupName = data.groupName;
        }

        if ((mask & 32) != 0) {
            idpType = data.idpType;
        }

        // Bit 64 works for the int loginMethod just as for the strings, so passing 0 with the bit
        // clear sets loginMethod to 0.
        if ((mask & 64) != 0) {
            loginMethod = data.loginMethod;
        }

        if ((mask & 128) != 0) {
            userName = data.userName;
        }

        if ((mask & 256) != 0) {
            failureReason = data.failureReason;
        }

        return data.copy(userRId, firstName, lastName, email, groupName, idpType, loginMethod, userName, failureReason);
    }

    /**
     * Reverses writeToParcel; a null first string reaches the constructor's check and throws.
     */
    public static final class MCUserLoginDataCreator implements Parcelable.Creator<MCUserLoginData> {
        @Override
        public final MCUserLoginData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");

            String userRId = parcel.readString();
            String firstName = parcel.readString();
            String lastName = parcel.readString();
            String email = parcel.readString();
            String groupName = parcel.readString();
            String idpType = parcel.readString();
            // This readInt must line up with writeInt(loginMethod); a shift here would misread
            // every later string.
            int loginMethod = parcel.readInt();
            String userName = parcel.readString();
            String failureReason = parcel.readString();
            return new MCUserLoginData(userRId, firstName, lastName, email, groupName, idpType, loginMethod, userName, failureReason);
        }

        @Override
        public final MCUserLoginData[] newArray(int size) {
            // Returns a sized array of nulls for the framework to fill.
            return new MCUserLoginData[size];
        }
    }

    /**
     * Public static CREATOR field that the Android framework looks up to unparcel this class.
     */
    public static final Parcelable.Creator<MCUserLoginData> CREATOR = new MCUserLoginDataCreator();
}
