/*
 * Signals that enrollment is not allowed; carries no data.
 */
package app.auth2;

public class EnrollmentNotAllowedException extends EnrollmentException { }
