/*
 * Signals that the server is unavailable during enrollment; carries no data.
 */
package app.auth2;

public class ServerUnavailableException extends EnrollmentException { }
