/*
 * Outcomes of an enrollment attempt: one success value and four failure kinds.
 */
package enrollment11;

public enum EnrollmentResult {
    ENROLLMENT_SERVICE_NOT_FOUND,
    SSL_CONNECTION_ERROR,
    ENROLLMENT_RULE_INVALID,
    ERROR,
    SUCCESS
}
