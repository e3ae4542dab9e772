/*
 * Signals that a token expired during enrollment; carries no data.
 */
package app.auth2;

public class TokenExpiredException extends EnrollmentException { }
