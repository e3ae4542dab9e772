/*
 * Pairs an error code string with an arbitrary JSON payload, which Gson maps as ErrorCode and
 * AdditionalInfo. Equality and hashing use both fields null-safely, and equals demands the same
 * runtime class, so a subclass instance never equals a plain ErrorResponse.
 */
package app.provisioning.model;

import com.google.common.base.Objects;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName(value = "ErrorCode")
    private final String errorCode;
    @SerializedName(value = "AdditionalInfo")
    private final JsonElement additionalInfo;

    public ErrorResponse(String errorCode, JsonElement additionalInfo) {
        this.errorCode = errorCode;
        this.additionalInfo = additionalInfo;
    }

    public JsonElement getAdditionalInfo() {
        return additionalInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ErrorResponse that = (ErrorResponse) o;
        return Objects.equal(errorCode, that.errorCode) &&
                Objects.equal(additionalInfo, that.additionalInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(errorCode, additionalInfo);
    }
}
