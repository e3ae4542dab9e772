/*
 * Signals that installing a certificate during enrollment failed; carries no data.
 */
package app.auth2;

public class CertificateInstallException extends EnrollmentException { }
