/*
 * Carries an error code and extra information for an enrollment failure, and prints both through
 * toString.
 */
package app.auth2;

public class UnknownEnrollmentException extends EnrollmentException {
    private final String errorCode;
    private final String additionalInfo;

    public UnknownEnrollmentException(String errorCode, String additionalInfo) {
        this.errorCode = errorCode;
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * Both fields are printed inside quotes, so a null field appears as the text null. For
     * example, code E1 with no extra information prints errorCode='E1', additionalInfo='null'.
     */
    public String toString() {
        return "UnknownEnrollmentException{errorCode='" + this.errorCode + "', additionalInfo='" + this.additionalInfo + "'}";
    }
}
