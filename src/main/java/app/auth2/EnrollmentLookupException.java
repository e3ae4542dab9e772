/*
 * Signals a failed enrollment lookup; it extends Exception directly, not EnrollmentException.
 */
package app.auth2;

public class EnrollmentLookupException extends Exception { }
