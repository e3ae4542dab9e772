/*
 * Carries a script outcome across a binder call as two strings: a description and the name of a
 * result type. Instances come only from the two static factories, which forward to the companion,
 * or from the parcel constructor used by CREATOR. The companion builds either a fixed
 * access-denied result or one copied from a ScriptResult, whose enum type is stored by name.
 * writeToParcel and the parcel constructor must keep the same field order, description first.
 */
package net.quaritor.mobicontrol.apiservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import app.script.ScriptResult;

/**
 * Parcelable class to send results in API.
 */
@SuppressWarnings("WeakerAccess")
public final class ApiServiceScriptResult implements Parcelable {
    private final String resultType;
    private final String description;

    /**
     * Reads in the order writeToParcel writes: description, then result type. String.valueOf turns
     * a null read into the text "null", so fields set here are never null.
     */
    private ApiServiceScriptResult(Parcel in) {
        this.description = String.valueOf(in.readString());
        this.resultType = String.valueOf(in.readString());
    }

    private ApiServiceScriptResult(String theDescription, String theResultType) {
        description = theDescription;
        resultType = theResultType;
    }

    public static final ApiServiceScriptResult invalidAccessResult() {
        return companion.invalidAccessResult();
    }

    public static final ApiServiceScriptResult fromScriptResult(ScriptResult scriptResult) {
        return companion.fromScriptResult(scriptResult);
    }

    public String getDescription() {
        return description;
    }

    public String getResultType() {
        return resultType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ApiServiceScriptResult.class != o.getClass()) {
            return false;
        }

        ApiServiceScriptResult that = (ApiServiceScriptResult) o;
        return Objects.equals(resultType, that.resultType) && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the usual multiplier 31, over the same fields that
        // equals compares, so equal results hash alike.
        int result = resultType.hashCode();
        result = 31 * result + description.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "ServiceScriptResult{" + "description='" + description + '\'' + ", resultType=" + resultType + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(resultType);
    }

    public static final Creator<ApiServiceScriptResult> CREATOR = new Creator<ApiServiceScriptResult>() {
        @Override
        public ApiServiceScriptResult createFromParcel(Parcel parcel) {
            return new ApiServiceScriptResult(parcel);
        }

        @Override
        public ApiServiceScriptResult[] newArray(int size) {
            return new ApiServiceScriptResult[size];
        }
    };

    public static final ScriptResultCompanion companion = new ScriptResultCompanion();

    /**
     * Companion object for {@link ApiServiceScriptResult} class.
     */
    public static final class ScriptResultCompanion {
        private ScriptResultCompanion() {
        }

        public ApiServiceScriptResult invalidAccessResult() {
            // Description comes first, then type, matching the private constructor's parameter
            // order.
            return new ApiServiceScriptResult("Error verifying calling application", "INVALID_ACCESS");
        }

        public ApiServiceScriptResult fromScriptResult(ScriptResult scriptResult) {
            String description = scriptResult.getDescription();
            // Stores the result type as its enum constant name, so the receiving side gets plain
            // text and needs no access to the enum class.
            return new ApiServiceScriptResult(description, scriptResult.getResultType().name());
        }
    }
}
